/*
 * Stand-in for the serial-port library's open-failure reasons (com.microsmart.serialportlib).
 */
package com.microsmart.serialportlib.listener;

public enum Status {
    NO_READ_WRITE_PERMISSION,
    OPEN_FAIL
}
