/*
 * Holds a single constant, _all, whose value is zero.
 */
package com.pelronor.dyzhrs;

public class BR {
    public static final int _all = 0;
}
