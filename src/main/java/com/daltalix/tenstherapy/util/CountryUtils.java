/*
 * Looks up countries by name or id and lists their names. Each lookup is a linear scan over the
 * list LocalDataStore returns.
 */
package com.daltalix.tenstherapy.util;

import android.text.TextUtils;

import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.modle.CountryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Country utils
 *
 */

public class CountryUtils {

    /**
     * Returns the id of the first country whose name equals name exactly, or 0 when none does.
     * TextUtils.equals treats two nulls as equal.
     */
    public static long getCountryId(String name) {
        List<CountryInfo> countries = LocalDataStore.getInstance().getCountries();
        for (CountryInfo country : countries) {
            if (TextUtils.equals(country.name, name)) {
                return country.id;
            }
        }

        return 0;
    }

    public static String getCountryName(long id) {
        // Stays an empty string when the list is empty or no id matches; with duplicate ids the
        // first one wins.
        String result = "";
        List<CountryInfo> countries = LocalDataStore.getInstance().getCountries();
        if (countries.size() != 0) {

            for (CountryInfo country : countries) {
                if (id == country.id) {
                    result = country.name;
                    break;
                }
            }
        }
        return result;
    }

    public static List<String> getCountryNames() {
        List<CountryInfo> countries = LocalDataStore.getInstance().getCountries();

        // Names keep the store's order.
        List<String> names = new ArrayList<>();
        for (CountryInfo country : countries) {
            names.add(country.name);
        }

        return names;
    }
}
