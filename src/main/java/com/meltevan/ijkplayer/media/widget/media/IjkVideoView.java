package com.meltevan.ijkplayer.media.widget.media;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频控件：按路径打开播放器（系统 MediaPlayer 内核），画面渲染在 RenderView 上
 */
public class IjkVideoView extends FrameLayout {
    private static final String TAG = "IjkVideoView";

    // 画面比例
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_ASPECT_FILL_PARENT = 1;
    public static final int AR_MATCH_PARENT = 3;

    // 播放器消息说明，用于日志
    public static final SparseArray<String> infoMessages = new SparseArray<>();

    static {
        infoMessages.put(IMediaPlayer.MEDIA_INFO_UNKNOWN, "MEDIA_INFO_UNKNOWN");
        infoMessages.put(IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, "MEDIA_INFO_VIDEO_RENDERING_START");
        infoMessages.put(IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
        infoMessages.put(IMediaPlayer.MEDIA_INFO_BUFFERING_START, "MEDIA_INFO_BUFFERING_START");
        infoMessages.put(IMediaPlayer.MEDIA_INFO_BUFFERING_END, "MEDIA_INFO_BUFFERING_END");
        infoMessages.put(IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH, "MEDIA_INFO_NETWORK_BANDWIDTH");
        infoMessages.put(IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING, "MEDIA_INFO_BAD_INTERLEAVING");
        infoMessages.put(IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE, "MEDIA_INFO_NOT_SEEKABLE");
        infoMessages.put(IMediaPlayer.MEDIA_INFO_METADATA_UPDATE, "MEDIA_INFO_METADATA_UPDATE");
        infoMessages.put(IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE, "MEDIA_INFO_UNSUPPORTED_SUBTITLE");
        infoMessages.put(IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT, "MEDIA_INFO_SUBTITLE_TIMED_OUT");
    }

    private String mPath;
    private IMediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private final RenderView mRenderView;
    private boolean mPrepared;
    // 当前播放器已播放到结尾
    private boolean mCompleted;
    // 准备完成后是否开始播放
    private boolean mStartWhenPrepared;
    // 直播流重开时不恢复进度
    private boolean mIsLive;
    private long mSeekWhenPrepared;
    private int mVideoWidth;
    private int mVideoHeight;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    public IjkVideoView(Context context) {
        super(context);
        mRenderView = new RenderView(context);
        mRenderView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mMediaPlayer != null)
                    mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mMediaPlayer != null)
                    mMediaPlayer.setDisplay(null);
            }
        });
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        mPath = path;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (mPath == null)
            return;
        release(false);
        mCompleted = false;
        final IMediaPlayer mp = new AndroidMediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer player) {
                mPrepared = true;
                if (mSeekWhenPrepared > 0)
                    player.seekTo(mSeekWhenPrepared);
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(player);
                if (mStartWhenPrepared && mMediaPlayer == player && !player.isPlaying())
                    player.start();
            }
        });
        mp.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer player, int what, int extra) {
                Log.i(TAG, "Error: " + what + "," + extra);
                mStartWhenPrepared = false;
                return mOnErrorListener == null || mOnErrorListener.onError(player, what, extra);
            }
        });
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer player, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(player, what, extra);
            }
        });
        mp.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer player) {
                mStartWhenPrepared = false;
                mCompleted = true;
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(player);
            }
        });
        mp.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer player, int width, int height, int sarNum, int sarDen) {
                mVideoWidth = width;
                mVideoHeight = height;
                mRenderView.requestLayout();
            }
        });
        mp.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer player, int percent) {
                if (mOnBufferingUpdateListener != null)
                    mOnBufferingUpdateListener.onBufferingUpdate(player, percent);
            }
        });
        if (mSurfaceHolder != null)
            mp.setDisplay(mSurfaceHolder);
        try {
            mp.setDataSource(mPath);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to open content: " + mPath, e);
            if (mOnErrorListener != null)
                mOnErrorListener.onError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * 重新打开当前地址（点播流回到原进度，已播完的从头开始）
     */
    public void restart() {
        if (mMediaPlayer != null && mPrepared && !mIsLive)
            mSeekWhenPrepared = mCompleted ? 0 : mMediaPlayer.getCurrentPosition();
        openVideo();
    }

    public void start() {
        mStartWhenPrepared = true;
        if (mMediaPlayer == null)
            openVideo();
        else if (mPrepared)
            mMediaPlayer.start();
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    /**
     * 停止播放并释放播放器，之后 start/restart 重新打开
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        mStartWhenPrepared = false;
    }

    /**
     * @param clearTargetState 同时清除“准备后播放”的目标状态
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        if (clearTargetState)
            mStartWhenPrepared = false;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getDuration() : -1;
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null && mPrepared)
            mMediaPlayer.seekTo(msec);
        else
            mSeekWhenPrepared = msec;
    }

    public void setAspectRatio(int aspectRatio) {
        mRenderView.setAspectRatio(aspectRatio);
    }

    public void setmIsLive(boolean isLive) {
        mIsLive = isLive;
    }

    public IMediaPlayer.OnErrorListener getmOnErrorListener() {
        return mOnErrorListener;
    }

    public RenderView getmRenderView() {
        return mRenderView;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    /**
     * 渲染画面的 SurfaceView，按画面比例测量
     */
    public class RenderView extends SurfaceView {
        private int mAspectRatio = AR_ASPECT_FIT_PARENT;

        public RenderView(Context context) {
            super(context);
        }

        public void setAspectRatio(int aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }

        /**
         * 裁剪填满：保持画面比例铺满，超出部分裁掉
         */
        public void cropToFill() {
            setAspectRatio(AR_ASPECT_FILL_PARENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (mAspectRatio == AR_MATCH_PARENT || mVideoWidth <= 0 || mVideoHeight <= 0 || width <= 0 || height <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            boolean wider = (float) mVideoWidth / mVideoHeight > (float) width / height;
            if (wider == (mAspectRatio == AR_ASPECT_FIT_PARENT))
                height = width * mVideoHeight / mVideoWidth;
            else
                width = height * mVideoWidth / mVideoHeight;
            setMeasuredDimension(width, height);
        }
    }
}
