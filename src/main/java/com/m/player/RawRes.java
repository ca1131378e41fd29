/*
 * Holds one raw resource identifier, alarm, assigned in the static block.
 */
package com.m.player;

public final class RawRes {
    
    public static final int alarm;

    static {
        alarm = 2131492865;
    }
}
