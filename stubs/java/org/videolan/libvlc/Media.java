/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): a media location for a MediaPlayer.
 * Only the members the players call.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** The player that holds the media keeps its own reference, as libVLC counts references. */
    public void release() {
    }

    Uri getUri() {
        return uri;
    }
}
