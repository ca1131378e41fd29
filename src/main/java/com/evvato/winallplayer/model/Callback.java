/*
 * Offers empty start and stop hooks that each receive a time string.
 */
package com.evvato.winallplayer.model;

public class Callback{

    public void onStart(String time){

    }

    public void onStop(String time){

    }
}
