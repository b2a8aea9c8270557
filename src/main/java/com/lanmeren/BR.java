/*
 * Assigns a fixed integer id to each bindable property name, starting with _all at zero.
 */
package com.lanmeren;

public class BR {
    public static final int _all = 0;
    public static final int couponViewModel = 1;
    public static final int hasDataVisible = 2;
    public static final int noDataVisible = 3;
    public static final int remind = 4;
    public static final int trip = 5;
    public static final int viewModel = 6;
}
