/*
 * Stand-in for the serial-port library's Parity setting (com.microsmart.serialportlib).
 */
package com.microsmart.serialportlib.entity;

public enum Parity {
    NONE(0);

    private final int value;

    Parity(int value) {
        this.value = value;
    }

    public static int getValue(Parity setting) {
        return setting.value;
    }
}
