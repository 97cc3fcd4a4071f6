/*
 * Defines a class with no fields or methods, so an instance carries no data.
 */
package com.daltalix.tenstherapy.holder;

public class EmptyHolder {
}
