/*
 * Stand-in for the serial-port library's data listener (com.microsmart.serialportlib).
 */
package com.microsmart.serialportlib.listener;

public interface OnSerialPortDataListener {
    void onDataReceived(byte[] bytes);

    void onDataSend(byte[] bytes);
}
