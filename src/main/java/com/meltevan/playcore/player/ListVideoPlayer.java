/*
 * Plays a list of local video files one after another on a single SurfaceView, wrapping back to
 * the first after the last. handlePrepare creates and synchronously prepares one MediaPlayer per
 * distinct path, and each player's prepared callback stores it in preparedPlayers. Playback only
 * looks players up there, so a path that failed to prepare has no player, and null checks leave
 * nothing playing for it. currentIndex counts clips and is used modulo the list size. Starting
 * needs the surface holder: handleStart sets startPending when the holder is missing, and
 * surfaceCreated then starts the clip.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.player.IdRes;
import com.m.player.LayoutRes;
import com.m.g.player.XmlNode;
import com.meltevan.preference.StoragePaths;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListVideoPlayer extends BasePlayer implements SurfaceHolder.Callback {
    private MediaPlayer mediaPlayer;
    private ArrayList<String> videoPaths;
    /**
     * Keyed by path, so repeated paths in the list share one player.
     */
    private HashMap<String, MediaPlayer> preparedPlayers = new HashMap<>();
    /**
     * Paths whose prepare() succeeded, so a later handlePrepare does not create a second player
     * for them.
     */
    private ArrayList<String> preparedPaths = new ArrayList<>();
    private SurfaceView surfaceView;
    private RelativeLayout container;
    /**
     * Grows with every completed clip; readers take it modulo videoPaths.size() to get the list
     * index.
     */
    private int currentIndex;
    private int volume;
    private SurfaceHolder holder;
    /**
     * Non-null only between handlePause and the next handleStart or handleStop.
     */
    private SavedPlayback savedPlayback;
    private boolean startPending;

    /**
     * Position in ms and list index captured by handlePause, and used by handleStart to resume the
     * same clip at the same point.
     */
    class SavedPlayback {

        private int position;
        private int index;

        public SavedPlayback(int position, int index) {
            this.position = position;
            this.index = index;
        }

        public int getPosition() {
            return position;
        }

        public int getIndex() {
            return index;
        }
    }

    @Override
    protected void handleInit(Context context, String path) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.list_video_player,null);
        container = (RelativeLayout) view.findViewById(IdRes.linear);
        surfaceView = (SurfaceView) view.findViewById(IdRes.surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void handleStart() {
        Log.i("handleStart", holder == null ? "holder is null" : "holder is not null");

        if (savedPlayback != null) {
            // Resume path: the player for the saved index is rebound to the surface and seeked
            // back before starting.
            mediaPlayer = preparedPlayers.get(videoPaths.get(savedPlayback.getIndex()));
            mediaPlayer.setDisplay(holder);
            mediaPlayer.seekTo(savedPlayback.getPosition());
            mediaPlayer.start();
            savedPlayback = null;
            return;
        }

        if(holder != null) {
            mediaPlayer = preparedPlayers.get(videoPaths.get(currentIndex % videoPaths.size()));
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
                mediaPlayer.start();
            }
        } else {
            // No surface yet; surfaceCreated checks this flag and starts playback once the holder
            // exists.
            startPending = true;
        }
    }

    @Override
    protected void handleStop() {
        // Rewinds and resets the index, so the next start begins with the first clip; the prepared
        // players stay in the map.
        mediaPlayer.setDisplay(null);
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        mediaPlayer = null;
        currentIndex = 0;
        savedPlayback = null;
    }

    @Override
    protected long handlePause() {
        // Returns the current position in ms, and keeps it with the list index for handleStart.
        int position = mediaPlayer.getCurrentPosition();
        savedPlayback = new SavedPlayback(position, currentIndex % videoPaths.size());
        mediaPlayer.pause();
        return position;
    }

    @Override
    protected void handlePrepare() {
        for (int i = 0; i < videoPaths.size(); i++) {
            if (!preparedPaths.contains(videoPaths.get(i))) {
                final MediaPlayer tempMediaPlayer = new MediaPlayer();
                tempMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playNextVideo(mp);
                    }
                });
                try {
                    tempMediaPlayer.setDataSource(videoPaths.get(i));
                    // Uses the mute flag from BasePlayer and the last value given to setVolume.
                    float volumeLeft = mute ? 0 : volume;
                    float volumeRight = mute ? 0 : volume;
                    tempMediaPlayer.setVolume(volumeLeft, volumeRight);
                    final int index = i;
                    tempMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // The map is filled from this callback, not right after prepare()
                            // returns.
                            preparedPlayers.put(videoPaths.get(index), mediaPlayer);
                        }
                    });
                    tempMediaPlayer.prepare();
                    preparedPaths.add(videoPaths.get(i));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A path that fails with IOException is not added to preparedPaths, so the
                    // next handlePrepare tries it again.
                    tempMediaPlayer.release();
                }
            }
        }
        ready();
    }


    /**
     * Advances to the next clip when one completes. Example: with 5 paths, finishing index 4 makes
     * currentIndex 5, and 5 % 5 = 0 plays the first clip again. If that path has no prepared
     * player, nothing starts.
     */
    private void playNextVideo(MediaPlayer mp) {
        currentIndex++;
        mp.setDisplay(null);
        mediaPlayer = null;
        mediaPlayer = preparedPlayers.get(videoPaths.get(currentIndex % videoPaths.size()));
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.start();
        }
    }

    @Override
    protected void handleRelease() {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Releases every prepared player and empties both collections, so a later handlePrepare
        // rebuilds them.
        for (Map.Entry<String, MediaPlayer> entry : preparedPlayers.entrySet()) {
            entry.getValue().release();
        }
        preparedPlayers.clear();
        preparedPaths.clear();
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    @Override
    public void setLocation(String location, String bottomLeftMargin, int alphaPercent, int cropRight, int cropTop, int cropBottom) {
        super.setLocation(location, bottomLeftMargin, alphaPercent, cropRight, cropTop, cropBottom);
    }

    @Override
    public void setFrame(int z_index) {
        // For z_index 1, the surface is placed above other surface views in the window, with a
        // transparent format.
        if (z_index == 1) {
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
        super.setFrame(z_index);
    }

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setVolume(int volume) {
        // Only stored; it is applied to players created by a later handlePrepare.
        this.volume = volume;
    }

    @Override
    public void setDisplayMode(int displayMode) {
        super.setDisplayMode(displayMode);
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void mute(boolean muted) {
        super.mute(muted);
        // Only the current player gets the new volume; the other prepared players keep the one set
        // in handlePrepare.
        float volumeLeft = mute ? 0 : volume;
        float volumeRight = mute ? 0 : volume;
        if (mediaPlayer != null)
            mediaPlayer.setVolume(volumeLeft, volumeRight);
    }

    @Override
    public void setArguments(XmlNode xmlNode) {
        // The node is not read; the list is five fixed files under external storage. Two paths
        // repeat, so three players are prepared.
        videoPaths = new ArrayList();
        videoPaths.add(StoragePaths.getExternalStorage() + "/Admin/video/mp4/1080p/google.mp4");
        videoPaths.add(StoragePaths.getExternalStorage() + "/Admin/video/mp4/1080p/示例视频45.mp4");
        videoPaths.add(StoragePaths.getExternalStorage() + "/Admin/video/mp4/1080p/积木篇.mp4");
        videoPaths.add(StoragePaths.getExternalStorage() + "/Admin/video/mp4/1080p/google.mp4");
        videoPaths.add(StoragePaths.getExternalStorage() + "/Admin/video/mp4/1080p/示例视频45.mp4");
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        // Finishes a start that handleStart deferred because the holder was still missing.
        if (startPending) {
            mediaPlayer = preparedPlayers.get(videoPaths.get(currentIndex % videoPaths.size()));
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.start();
            }
        }
        Log.i("surfaceCreated", "---------------创建成功----------------");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }
}
