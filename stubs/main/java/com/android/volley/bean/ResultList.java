/*
 * Stand-in for the server's answer type of the unserved com.android.volley.bean library:
 * {"msg": int, "msgbox": string, "data": [...]}, msg 1 being success.
 */
package com.android.volley.bean;

import java.util.List;

public class ResultList<T> extends Result<T> {

    public int msg;
    public String msgbox;
    public List<T> data;

    public ResultList() {
    }

    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    public List<T> getSingleItem() {
        return data;
    }

    public T getFirstItem() {
        return isEmpty() ? null : data.get(0);
    }
}
