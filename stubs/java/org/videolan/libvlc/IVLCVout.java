/*
 * Stand-in for libVLC's IVLCVout (org.videolan.libvlc): the video output of a MediaPlayer.
 * Only the members the players call.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    void setVideoView(SurfaceView videoView);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();
}
