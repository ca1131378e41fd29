/*
 * Holds three int ids; abcd is set at class initialization, not inline.
 */
package com.m.resids;

public final class LogResIds {

    public static final int abcd;
    public static final int log4j_debug = 2131492867;
    public static final int log4j_release = 2131492868;

    static {
        abcd = 2131492864;
    }

}
