/*
 * Callback for rendering progress, given the index of the character just rendered and the text
 * length.
 */
package com.meltevan.playcore.player.feixian.f;

public interface ProgressListener {
    void onProgress(int current, int total);
}
