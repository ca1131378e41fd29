/*
 * Holds three named int constants, each inlined wherever read.
 */
package com.evvato.winallplayer.resources;

public final class IntegerRes {
    public static final int config=2131492866;
    public static final int log4j_debug=2131492867;
    public static final int log4j_release=2131492868;
}
