/*
 * Stand-in for the MStar-type TV API's window-type enum (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.tvapi.common.vo;

public enum h {
    E_MAIN_WINDOW, E_SUB_WINDOW
}
