/*
 * A serializable record of a country's id, creation date string and name, reachable through public
 * fields or getters; only id has a setter.
 */
package com.daltalix.tenstherapy.modle;

import java.io.Serializable;

/**
 * A country as the server lists it; cached locally through CountryInfoDao.
 */
public class CountryInfo implements Serializable {

    public long id;
    public String createDate;
    public String name;

    /**
     * Leaves id at 0 and both strings null until they are assigned.
     */
    public CountryInfo() {
    }

    public CountryInfo(long id, String createDate, String name) {
        this.id = id;
        this.createDate = createDate;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getName() {
        return name;
    }
}
