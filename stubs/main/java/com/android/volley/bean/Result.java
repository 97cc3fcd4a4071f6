/*
 * Stand-in for the result base class of the unserved com.android.volley.bean library: the name of
 * the call that a result answers.
 */
package com.android.volley.bean;

public class Result<E> {

    public String method;
}
