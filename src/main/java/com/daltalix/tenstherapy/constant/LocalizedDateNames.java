/*
 * Three-letter English month abbreviations, indexed from 0 for January.
 */
package com.daltalix.tenstherapy.constant;

public class LocalizedDateNames {

    public static final String[] names = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
}
