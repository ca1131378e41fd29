/*
 * Stand-in for the serial-port library's FlowCon setting (com.microsmart.serialportlib).
 */
package com.microsmart.serialportlib.entity;

public enum FlowCon {
    NONE(0);

    private final int value;

    FlowCon(int value) {
        this.value = value;
    }

    public static int getValue(FlowCon setting) {
        return setting.value;
    }
}
