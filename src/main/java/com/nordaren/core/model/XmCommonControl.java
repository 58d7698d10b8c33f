package com.nordaren.core.model;

/**
 * Numbered parameters of a device control. values holds each parameter at its item number;
 * options marks (bit 1 << item) the items a request carries.
 */
public class XmCommonControl {
    /** Highest item number plus one. */
    static final int MAX_ITEMS = 16;

    public int options;
    public int[] values = new int[MAX_ITEMS];

    public int getValue(int item) {
        return values[item];
    }
}
