/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc, native library libvlc.so), which does not
 * run in this host. Only the members the players call, in the form they call them. It plays the
 * media through android.media.MediaPlayer and reports libVLC's events on the main thread:
 * Playing once playback runs, Paused, Stopped (when an active player stops), EndReached at the end
 * of the media, EncounteredError when the media cannot be opened or played.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private android.media.MediaPlayer engine;
    private Media media;
    // media the engine holds (null: the engine must be opened again)
    private Media opened;
    private boolean prepared;
    private boolean active;
    private int volume = 100;
    private EventListener listener;
    private SurfaceView videoView;
    private boolean attached;

    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setVideoView(SurfaceView view) {
            videoView = view;
        }

        @Override
        public void attachViews() {
            attached = videoView != null;
            if (attached && engine != null) {
                engine.setDisplay(videoView.getHolder());
            }
        }

        @Override
        public void detachViews() {
            attached = false;
            if (engine != null) {
                engine.setDisplay((SurfaceHolder) null);
            }
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void play() {
        if (media == null) {
            return;
        }
        active = true;
        if (opened == media && engine != null) {
            if (prepared) {
                engine.start();
                post(Event.Playing);
            }
            return;
        }
        open(media);
    }

    private void open(Media target) {
        releaseEngine();
        opened = target;
        prepared = false;
        final android.media.MediaPlayer mp = engine = new android.media.MediaPlayer();
        mp.setOnPreparedListener(p -> {
            if (p != engine) {
                return;
            }
            prepared = true;
            applyVolume();
            if (active) {
                p.start();
                post(Event.Playing);
            }
        });
        mp.setOnCompletionListener(p -> {
            if (p == engine) {
                active = false;
                post(Event.EndReached);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == engine) {
                active = false;
                post(Event.EncounteredError);
            }
            return true;
        });
        if (attached) {
            mp.setDisplay(videoView.getHolder());
        }
        Uri uri = target.getUri();
        try {
            mp.setDataSource("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            active = false;
            post(Event.EncounteredError);
        }
    }

    public void pause() {
        if (engine != null && engine.isPlaying()) {
            engine.pause();
            post(Event.Paused);
        }
    }

    public void stop() {
        boolean wasActive = active || (engine != null && engine.isPlaying());
        active = false;
        releaseEngine();
        if (wasActive) {
            post(Event.Stopped);
        }
    }

    public void release() {
        stop();
        listener = null;
        media = null;
    }

    public boolean isPlaying() {
        return engine != null && engine.isPlaying();
    }

    /** Volume 0..100, as libVLC takes it; returns 0 on success. */
    public int setVolume(int volume) {
        this.volume = volume;
        applyVolume();
        return 0;
    }

    /** Position 0..1 of the length. */
    public float getPosition() {
        long length = getLength();
        return length > 0 ? (float) engine.getCurrentPosition() / length : 0f;
    }

    public void setPosition(float position) {
        long length = getLength();
        if (length > 0) {
            engine.seekTo((int) (position * length));
        }
    }

    /** Length in ms, 0 while unknown. */
    public long getLength() {
        if (engine == null || !prepared) {
            return 0;
        }
        return Math.max(0, engine.getDuration());
    }

    private void applyVolume() {
        if (engine != null && prepared) {
            engine.setVolume(volume / 100f, volume / 100f);
        }
    }

    private void releaseEngine() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
        opened = null;
        prepared = false;
    }

    private void post(final int type) {
        main.post(() -> {
            if (listener != null) {
                listener.onEvent(new Event(type));
            }
        });
    }
}
