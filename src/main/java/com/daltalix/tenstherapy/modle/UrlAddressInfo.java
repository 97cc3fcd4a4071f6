/*
 * Wraps a single URL string and has no behaviour of its own.
 */
package com.daltalix.tenstherapy.modle;

public class UrlAddressInfo {

    public String url;
}
