/*
 * Plays a list of local files through libVLC one after another in a loop, inside one full-screen
 * surface. The list comes from setHlsList; handleInit builds the view, player and event handling,
 * and handleStart attaches the surface. Playback begins once the surface exists and a start was
 * requested, whichever comes last. When a file ends the player drops its media and moves to the
 * next file, wrapping to the first, while pause keeps the media and shrinks the view to zero size
 * so the next start resumes it.
 */
package com.evvato.rtspplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

public class ListVideoPlayer extends BasePlayer {

    private RelativeLayout rootLayout;
    private SurfaceView videoView;
    private MediaPlayer mediaPlayer;
    private LibVLC libVlc;
    private List<String> playlist;
    /**
     * Starts at 0, so playback is silent until setVolume is called and a later event 260 applies
     * it.
     */
    private int volume= 0;
    private IVLCVout vlcOut;
    /**
     * Position in playlist, kept below its size by the modulo in the end-of-media handler.
     */
    private int playlistIndex;
    private boolean muted;
    private boolean surfaceReady = false;
    /**
     * A start was requested and not yet undone by pause or stop.
     */
    private boolean playing = false;
    /**
     * An empty playlist returns at once because index 0 equals size 0; the playlist must be set
     * before this runs. Media still loaded after handlePause is resumed, with only the full-size
     * layout restored; otherwise the entry is loaded as a file URI.
     */
    private void playCurrent(){
        if(playlistIndex == playlist.size()){
            return;
        }
        Uri uri = Uri.fromFile(new File(playlist.get(playlistIndex)));
        if (mediaPlayer.getMedia() != null) {
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            Media media = new Media(libVlc, uri);
            mediaPlayer.setMedia(media);
        }
        mediaPlayer.play();
    }

    /**
     * Applies the volume, or 0 when muted, 100 ms after event 260; setVolume and a mute while not
     * playing wait for it.
     */
    public void restoreVolumeLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    Log.i("NewVideoPlayer", "-----------setVolume()-----------");
                    mediaPlayer.setVolume(muted ? 0 : volume);
                }
            }
        }, 100);
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    protected void handleInit(Context context, String path) {
        this.playlistIndex = 0;
        this.rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.videoView = new SurfaceView(context);

        // A start requested before the surface existed begins playing here.
        this.videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if(playing){
                    playCurrent();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        this.rootLayout.addView(videoView,layoutParams);

        libVlc = new LibVLC();
        mediaPlayer = new MediaPlayer(libVlc);
        vlcOut = mediaPlayer.getVLCVout();
        // Event 260 reapplies volume. Event 265 releases the finished media and clears it so
        // playCurrent loads a fresh one, then advances with wrap-around: with 3 files, index 2
        // goes to 0.
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch(event.type){
                    case 260:
                        restoreVolumeLater();
                        break;
                    case 265:
                        Log.i("VLCPlayer","MediaPlayer:EndReached");
                        mediaPlayer.getMedia().release();
                        mediaPlayer.setMedia(null);
                        mediaPlayer.stop();
                        playlistIndex = (playlistIndex + 1) % playlist.size();
                        playCurrent();
                        break;
                }
            }
        });
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    /**
     * Keeps the media so playCurrent resumes it; the 0x0 layout hides the video until then.
     */
    @Override
    protected long handlePause() {
        playing = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.getMedia() == null) return 0;
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
            mediaPlayer.pause();
        }
        return 0;
    }

    @Override
    protected void handlePrepare() {
        ready();
    }

    @Override
    protected void handleRelease() {
        surfaceReady = false;
        if (mediaPlayer !=null){
            mediaPlayer.getVLCVout().detachViews();
            if(mediaPlayer.getMedia()!= null){
                mediaPlayer.getMedia().release();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            libVlc.release();
        }
        mediaPlayer = null;
    }

    /**
     * Views are attached here rather than in handleInit, and only when not already attached.
     */
    @Override
    protected void handleStart() {
        if(!vlcOut.areViewsAttached()){
            vlcOut.setVideoView(videoView);
            vlcOut.attachViews();
        }
        playing = true;
        if(surfaceReady){
            playCurrent();
        }
    }

    @Override
    protected void handleStop() {
        playing = false;
        if(mediaPlayer!=null&& mediaPlayer.getMedia()!= null){
            mediaPlayer.getMedia().release();
            mediaPlayer.stop();
        }
    }

    /**
     * Applies at once only while playing; otherwise the next event 260 applies it.
     */
    @Override
    public void mute(boolean mute) {
        super.mute(mute);
        muted = mute;
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.setVolume(mute? 0:volume);
        }
    }

    @Override
    public void setArguments(XmlNode node) {

    }

    @Override
    public void setDisplayMode(int mode) {
        super.setDisplayMode(mode);
    }

    @Override
    public void setFrame(int zIndex) {
        super.setFrame(zIndex);
        if (zIndex == 1) {
            videoView.setZOrderMediaOverlay(true);
            videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
    }
    @Override
    public void setHlsList(List<String> hlsList) {

        this.playlist = hlsList;
    }


    /**
     * Only stores the level; it takes effect at the next event 260.
     */
    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        Log.i("NewVideoPlayer", "-----------setVolume(int):" + volume + "-----------");
    }
}
