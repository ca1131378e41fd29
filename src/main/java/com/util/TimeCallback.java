/*
 * Declares one callback method that receives a long time value.
 */
package com.util;

public interface TimeCallback {
    void handleValue(long timeValue);
}
