/*
 * Stand-in for the MStar-type TV API's DTV player event listener (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.player.dtv.listener;

public interface PlayerEventSink {
    boolean onEvent1(int what, Object ref);
    boolean onEvent2001(int what);
    boolean onEvent2002(int what);
    boolean onEvent2004(int what);
    boolean onEvent2006(int what);
    boolean onEvent3001(int what, int arg1);
    boolean onEvent4001(int what, boolean flag);
    boolean onEvent5001(int what, int arg1);
    boolean onEvent5002(int what, int arg1);
    boolean onEvent5003(int what, int arg1);
    boolean onEvent6001(int what);
    boolean onEvent6002(int what);
    boolean onEvent6003(int what);
    boolean onEvent6004(int what);
    boolean onEvent7001(int what, boolean flag);
    boolean onEvent8001(int what, boolean flag);
    boolean onEvent9001(int what, int arg1);
    boolean onEvent9002(int what, int arg1, int arg2);
    boolean onEvent9003(int what, int arg1);
    boolean onEvent10001(int what, boolean flag);
    boolean onEvent11001(int what);
    boolean onEvent11002(int what);
    boolean onEvent12001(int what);
    boolean onEvent12002(int what);
    boolean onEvent12003(int what);
    boolean onEvent12004(int what);
    boolean onEvent15017(int what);
}
