/*
 * Stand-in for the MStar-type TV API's TvApiException (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.tvapi.common.exception;

public class TvApiException extends Exception {
    public TvApiException(String message) {
        super(message);
    }
}
