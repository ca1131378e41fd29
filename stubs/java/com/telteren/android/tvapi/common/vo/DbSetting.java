/*
 * Stand-in for the MStar-type TV API's DbSetting (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.tvapi.common.vo;

public class DbSetting {
    /** Set once the TV settings database is ready; the board's is at boot. */
    public static int initFlag = 1;
}
