package com.m.player;

/**
 * Int constants only, pinned in res/values/pinned_anims.xml.
 */
public final class AnimRes {
    public static final int in_alpha = 2130837516;
    public static final int out_alpha = 2130837517;
}
