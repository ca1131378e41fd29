/*
 * Stand-in for the serial-port library's open listener (com.microsmart.serialportlib).
 */
package com.microsmart.serialportlib.listener;

import java.io.File;

public interface OnOpenSerialPortListener {
    void onFail(File device, Status status);

    void onSuccess(File device);
}
