/*
 * Stand-in for the serial-port library's DataBits setting (com.microsmart.serialportlib).
 */
package com.microsmart.serialportlib.entity;

public enum DataBits {
    CS8(8);

    private final int value;

    DataBits(int value) {
        this.value = value;
    }

    public static int getValue(DataBits setting) {
        return setting.value;
    }
}
