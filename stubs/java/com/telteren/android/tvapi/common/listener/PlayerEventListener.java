/*
 * Stand-in for the MStar-type TV API's PlayerEventListener (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.tvapi.common.listener;

public interface PlayerEventListener {
    boolean onEvent2002(int what);
    boolean onEvent2003(int what, int arg1, int arg2);
    boolean onEvent2005(int what, int arg1, int arg2);
    boolean onEvent3002(int what, int arg1);
    boolean onEvent4002(int what, Object ref);
    boolean onEvent11001(int what);
    boolean onEvent11002(int what);
    boolean onEvent13001(int what, int arg1);
    boolean onEvent14001(int what, int arg1, int arg2);
    boolean onEvent15001(int what, int arg1);
    boolean onEvent15002(int what);
    boolean onEvent15003(int what);
    boolean onEvent15004(int what);
    boolean onEvent15005(int what, int arg1);
    boolean onEvent15006(int what, int arg1);
    boolean onEvent15007(int what);
    boolean onEvent15008(int what, int arg1);
    boolean onEvent15009(int what, int arg1);
    boolean onEvent15010(int what);
    boolean onEvent15011(int what, int arg1);
    boolean onEvent15012(int what);
    boolean onEvent15013(int what, int arg1);
    boolean onEvent15014(int what, int arg1);
    boolean onEvent15015(int what);
    boolean onEvent15016(int what);
    boolean onEvent16001(int what, int arg1, int arg2);
    boolean onEvent17001(int what, int arg1, int arg2);
    boolean onEvent17002(int what, int arg1, int arg2);
    boolean onEvent17003(int what, int arg1, int arg2);
    boolean onEvent17004(int what, int arg1, int arg2);
}
