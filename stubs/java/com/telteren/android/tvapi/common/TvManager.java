/*
 * Stand-in for the MStar-type TV API's TvManager (vendor firmware library over the TV chip's
 * service), absent off the board. Only the members the tree's classes call, in the form they call
 * them. It keeps the chip's state that callers read back: the current input source, the video mute,
 * the main display window.
 */
package com.telteren.android.tvapi.common;

import com.telteren.android.tvapi.common.exception.TvApiException;
import com.telteren.android.tvapi.common.exception.TvException;
import com.telteren.android.tvapi.common.vo.InputSource;
import com.telteren.android.tvapi.common.vo.VideoWindowType;
import com.telteren.android.tvapi.common.vo.h;
import com.telteren.android.tvapi.common.vo.i;

public class TvManager {

    private static TvManager instance;

    // the board starts on the Android picture
    private InputSource source = InputSource.E_INPUT_SOURCE_STORAGE;
    private boolean videoMuted;
    private final PictureManager picture = new PictureManager();
    private final TvPlayerImplProxy player = new TvPlayerImplProxy();
    private final SourceManager sourceManager = new SourceManager();

    public static synchronized TvManager getInstance() {
        if (instance == null)
            instance = new TvManager();
        return instance;
    }

    /**
     * Board options. 4: the TV service is reached through ServiceManager ("tv"), not by binding
     * (non-zero on this board).
     */
    public int getEnvOptions(int option) throws TvException {
        return option == 4 ? 1 : 0;
    }

    public static SourceManager getSourceManager() {
        return getInstance().sourceManager;
    }

    /** Switches the input source. */
    public void a(InputSource source) throws TvApiException {
        this.source = source;
    }

    /** Mutes (or unmutes) the picture of a source, in the given colour, after delay ms. */
    public void a(boolean mute, i color, int delay, InputSource source) throws TvApiException {
        videoMuted = mute;
    }

    /** The picture (scaler) of the chip. */
    public PictureManager b() throws TvApiException {
        return picture;
    }

    /** The TV player, which draws the input into a surface. */
    public TvPlayerImplProxy c() throws TvApiException {
        return player;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public class SourceManager {
        public InputSource getCurrentInputSource() throws TvApiException {
            return source;
        }
    }

    public static class PictureManager {
        private h window = h.E_MAIN_WINDOW;
        private VideoWindowType pending;
        private VideoWindowType displayWindow;

        /** Selects the window that the next calls address. */
        public void a(h window) throws TvApiException {
            this.window = window;
        }

        public void setDisplayWindow(VideoWindowType rect) throws TvApiException {
            pending = new VideoWindowType();
            pending.a = rect.a;
            pending.b = rect.b;
            pending.c = rect.c;
            pending.d = rect.d;
        }

        /** Applies the window set last to the selected window. */
        public void scaleWindow() throws TvApiException {
            if (window == h.E_MAIN_WINDOW && pending != null)
                displayWindow = pending;
        }

        /** The main window on screen, null while full screen (never scaled). */
        public VideoWindowType getDisplayWindow() {
            return displayWindow;
        }
    }
}
