/*
 * Stand-in for the MStar-type TV API's TvException (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.tvapi.common.exception;

public class TvException extends Exception {
    public TvException(String message) {
        super(message);
    }
}
