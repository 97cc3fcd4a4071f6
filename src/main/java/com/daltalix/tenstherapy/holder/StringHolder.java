/*
 * Wraps a single String in a public mutable field, which the no-argument constructor leaves null
 * and the other constructor sets.
 */
package com.daltalix.tenstherapy.holder;

public class StringHolder {
    public String  value;

    public StringHolder(){

    }

    public StringHolder(String  value) {
        this.value = value;
    }
}
