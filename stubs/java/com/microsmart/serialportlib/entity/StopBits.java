/*
 * Stand-in for the serial-port library's StopBits setting (com.microsmart.serialportlib).
 */
package com.microsmart.serialportlib.entity;

public enum StopBits {
    B1(1);

    private final int value;

    StopBits(int value) {
        this.value = value;
    }

    public static int getValue(StopBits setting) {
        return setting.value;
    }
}
