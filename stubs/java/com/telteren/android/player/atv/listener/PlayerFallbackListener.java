/*
 * Stand-in for the MStar-type TV API's ATV player listener (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.player.atv.listener;

public interface PlayerFallbackListener {
    boolean onEvent1001(int what, Object ref);
    boolean onEvent1002(int what, Object ref);
    boolean onEvent2002(int what);
    boolean onEvent11001(int what);
    boolean onEvent11002(int what);
}
