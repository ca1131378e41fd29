/*
 * Plays one raw audio resource at a time through a single MediaPlayer owned by a process-wide
 * singleton. Each play call stops and releases the previous player, creates a new one, and starts
 * it, except when the same resource is still playing and force is false. playKey looks up a
 * numeric key in SoundResource's table and skips keys that are not there. release frees the
 * current player, and a later play creates a new one.
 */
package quavovik.sound;

import android.content.Context;
import android.media.MediaPlayer;

import java.lang.ref.WeakReference;

/**
 * 语音播放控制器
 */

public class SoundManager {
    private MediaPlayer player;
    /**
     * Holds -1 while nothing is playing; the completion listener sets it back to -1 when playback
     * ends.
     */
    private int currentResid = -1;
    private volatile static SoundManager instance;

    public WeakReference<Context> contextWeakReference;


    private SoundManager(Context context) {
        contextWeakReference = new WeakReference<>(context);
    }

    private Context getContext() {
        return contextWeakReference.get();
    }

    /**
     * Only the first call's context is stored, and later arguments are ignored; because it is
     * weakly held, play returns early once that context has been collected.
     */
    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }




    public void play(int resId) {
        // Forces a restart, so calling this twice with the same id plays the sound from the start
        // again.
        play(resId, true);
    }

    public void play(int resId, boolean force) {
        try {
            if (getContext() == null) {
                return;
            }

            if (player != null) {
                // For example, play(id, false) while id is still playing keeps the current
                // playback, but a different id or force true restarts it.
                if (player.isPlaying() && resId == currentResid && !force) {
                    return;
                }
                player.stop();
                player.reset();
                player.release();
            }

            player = MediaPlayer.create(getContext(), resId);

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    currentResid = -1;
                }
            });

            player.start();

            // Set only after start succeeds; if create or start throws, currentResid keeps its old
            // value.
            currentResid = resId;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void playKey(int key) {
        Integer resId = SoundResource.resourceMap.get(key);
        if(resId != null) {
            play(resId);
        }
    }

    public void playKey(int key, boolean force) {
        Integer resId = SoundResource.resourceMap.get(key);
        if(resId != null) {
            play(resId, force);
        }
    }


    public void release() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
