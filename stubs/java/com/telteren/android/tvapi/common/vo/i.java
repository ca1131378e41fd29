/*
 * Stand-in for the MStar-type TV API's video-mute colour enum (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.tvapi.common.vo;

public enum i {
    E_BLACK, E_BLUE
}
