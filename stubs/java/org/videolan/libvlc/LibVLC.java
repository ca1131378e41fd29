/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc, native library libvlc.so), which does not run in
 * this host. Only the members the players call. The instance is the engine handle that Media and
 * MediaPlayer are made from; playback itself goes through android.media.MediaPlayer (see MediaPlayer).
 */
package org.videolan.libvlc;

public class LibVLC {

    public LibVLC() {
    }

    /** Frees the engine handle; Media and MediaPlayer made from it must be released first. */
    public void release() {
    }
}
