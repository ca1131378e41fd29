/*
 * Stand-in for the MStar-type TV widget library's audio route (vendor firmware library): switches
 * the sound to the TV input and back. Only the members the callers use, in the form they call them.
 */
package com.telteren.android.tv.widget;

import android.content.Context;

public class AudioConfig {

    private static boolean tvAudio;

    public AudioConfig(Context context) {
    }

    /** Routes the TV input's sound to the speakers. */
    public void a() {
        tvAudio = true;
    }

    /** Gives the speakers back to Android. */
    public void b() {
        tvAudio = false;
    }

    public static boolean isTvAudio() {
        return tvAudio;
    }
}
