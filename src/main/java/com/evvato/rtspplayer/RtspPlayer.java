/*
 * Plays a list of live stream channels through LibVLC on a SurfaceView, with a channel-number
 * overlay, a loading spinner and a message line above it. handleInit builds the views and
 * registers the key and network receivers, setArguments loads the channels, and handleStart
 * creates a fresh player. Playback goes through playChannel once started is set, reached from
 * handleStart, setArguments or surfaceChanged. Key broadcasts switch channels by two-digit entry
 * or up/down steps. Connectivity changes replay the current channel, and player pause, stop or
 * error events trigger a throttled reload.
 */
package com.evvato.rtspplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import com.io.util.Logger;
import com.m.g.player.XmlNode;
import com.core.timer.TimeoutTimer;
import com.m.player.BasePlayer;

public class RtspPlayer extends BasePlayer {
	/**
	 * Receives key codes as the KEY_CODE extra of broadcasts; a missing extra yields 0, which
	 * handleKeyCode ignores.
	 */
	class ChannelKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int keyCode = intent.getIntExtra("KEY_CODE", 0);
			handleKeyCode(keyCode);
		}
	}

	// RTSP 播放工具，使用了 VLC SDK
	MediaPlayer player;
    /**
     * True only between a start with arguments loaded and the next stop; it gates auto-reload,
     * ReloadTask, surfaceChanged playback and network-triggered replay.
     */
    boolean started = false; 
    boolean argumentsSet = false;  

	/**
	 * Set in surfaceCreated and cleared only in handleRelease.
	 */
	boolean surfaceReady = false;
	// 播放请求标记，控制设置参数后是否立即播放
	boolean playRequested = false;
	TimeoutTimer inputTimeoutTimer;
	private SurfaceView surfaceView;
    String liveUrl = ""; // 直播流地址

	private RelativeLayout rootLayout;
	private FrameLayout frameLayout;
	private TextView channelNumberText;
    private ProgressBar progressBar;
    private TextView messageText;
    Media media;
    LibVLC vlc;
	TimeoutTimer overlayTimer;

	SurfaceHolder surfaceHolder;
	NetWorkBroadcast netReceiver;
	BroadcastReceiver keyReceiver;
	/**
	 * Channel numbers in ascending order; positions in this list are the indexes used by
	 * currentIndex, startIndex and the saved channel.
	 */
	ArrayList<Integer> channelNos;
	HashMap<Integer, Channel> channels;

	private Timer reloadTimer;
    /**
     * Set with savedPosition by handlePause; the next playChannel seeks to that position once and
     * clears it.
     */
    private boolean needsSeek;
    private float savedPosition;
    private int currentIndex = 0;
    /**
     * Time of the last event-driven reload, used to allow at most one immediate reload per 3
     * seconds.
     */
    private long lastReloadTime = 0;
    int startIndex = 0;
	int typedChannel = -1;
    private int volume;

    // use for input
    boolean inputActive = false;
    /**
     * -1 means no digit typed yet; hideChannelNumber resets it when the overlay times out.
     */
    int firstDigit = -1;
    int secondDigit = -1;

	/**
	 * What 2 comes from overlayTimer and hides the channel overlay; other values are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				hideChannelNumber();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View getView() {
		return rootLayout;
	}

    @Override
    protected void handleOtherMsg(Message message) {
    	switch (message.what){
        // Posted by ReloadTask from its timer thread, so the replay runs on the base handler
        // rather than on that thread.
        case 100:
            playChannel(currentIndex);
            break; 
        default:
            // do nothing.
    	}
    }

	private void log(String s) {
		Log.d("rtspdebug", s);
	}

	class ReloadTask extends TimerTask {
		@Override
		public void run() {
			// Runs 10 seconds after scheduling and reloads only if playback is still not running
			// and no stop happened in between.
			if (started && !player.isPlaying()) {
				Log.i("RTSPPlayer", "10秒了直播还没有播放，再重新加载"); 
				getHandler().sendEmptyMessage(100);
			}
		}
	}

	class Channel implements Comparable<Channel> {
		public int channelNo;
		public String address;
		public String name;
		public boolean isDefault;

		@Override
		public int compareTo(Channel another) {
			// Sorts ascending by channel number, e.g. 12 vs 5 gives 7, so 5 comes first.
			return (this.channelNo - another.channelNo);
		}
	}

	/**
	 * Creates the views but does not add them; setupSurface attaches them, so it must run after
	 * this.
	 */
	private void buildViews() {
		rootLayout = new RelativeLayout(context);
        frameLayout = new FrameLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(params);
		//channel number
		channelNumberText = new TextView(context);
		channelNumberText.setTextColor(Color.GREEN);
		channelNumberText.setText("00");
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params4.gravity = Gravity.RIGHT;
		channelNumberText.setLayoutParams(params4);
		channelNumberText.setTextSize(32);
		channelNumberText.setVisibility(View.INVISIBLE);

        progressBar = new ProgressBar(context);
        progressBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params5.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params5);
        progressBar.setVisibility(View.INVISIBLE);


        messageText = new TextView(context);
        messageText.setTextSize(20);
        messageText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params6.gravity = Gravity.CENTER;
        messageText.setLayoutParams(params6);
        messageText.setVisibility(View.INVISIBLE);
	}

	private void collectGarbage() {
		System.gc();
	}

	private void disableInput() {
		inputActive = false;
	}

	private void enableInput() {
		inputActive = true;
	}

	private void handleKeyCode(int keyCode) {
		// inputActive starts false and playChannel clears it, so keys are ignored until 5 seconds
		// after the latest playChannel.
		if (!inputActive) {
			Logger.log(context, "");
			return;
		}
		Logger.log(context, "" + (keyCode - 7));
		// 7 to 16 are Android's key codes for digits 0 to 9, so keyCode - 7 is the digit; 19/92
		// and 20/93 are the up and down (DPAD and PAGE) codes.
		if (keyCode > 6 && keyCode < 17) {
			if (firstDigit == -1) {
				firstDigit = keyCode - 7;
				showChannelNumber(firstDigit + "");
			} else {
				secondDigit = keyCode - 7;
				// Example: digits 1 then 2 give 12. Digits 0 then 0 give 0, which only shows a
				// toast and leaves firstDigit set, so the next digit completes a new number with 0
				// as its first digit.
				typedChannel = firstDigit * 10 + secondDigit;
				showChannelNumber(firstDigit + "" + secondDigit);
				if (typedChannel > 0) {
					switchToChannelNo(typedChannel);
					firstDigit = -1;
				} else {
					Toast.makeText(context, "请输入正确的频道号", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (keyCode == 20 || keyCode == 93) {
			nextChannel();
		} else if (keyCode == 19 || keyCode == 92) {
			previousChannel();
		}
	}

	private void hideChannelNumber() {
		channelNumberText.setVisibility(View.INVISIBLE);
		firstDigit = -1;
	}

	private void loadChannels(ArrayList<Channel> list) {
		// Sorting first makes list positions match channelNos order, so the default channel's
		// position can be used directly as startIndex.
		Collections.sort(list);

		for (int i = 0; i < list.size(); i++) {
			Channel channel = list.get(i);

			// A duplicate channel number keeps the last Channel in the map but appears twice in
			// channelNos; if several channels are default, the last one wins.
			channels.put(channel.channelNo, channel);
			channelNos.add(channel.channelNo);

			if (channel.isDefault) {
				startIndex = i;
				Log.i("RTSPPlayer", "默认的频道号为" + channel.channelNo + ", 在有效频道号中排列" + i);
			}
		}
 
		Log.i("RTSPPlayer", "频道处理完成, 结果为: \n "
				+ channelNos.toString());
	}

	private void nextChannel() {
		if (channelNos.size() <= 1) {
			return;
		}
		// Wraps around: with 3 channels, index 2 moves to 0.
		if (currentIndex == channelNos.size() - 1) {
			currentIndex = 0;
		} else {
			currentIndex++;
		}
		playChannel(currentIndex);
        log("next: " + startIndex);
	}

	private void playChannel(int i) {
		// Each play locks key input for 5 seconds, so rapid keys cannot queue channel switches.
		disableInput();
		startInputTimeout();
		collectGarbage();
        // An empty or unloaded list falls back to liveUrl.
        if (channelNos == null || channelNos.size() < 1) {
            showToast("频道数目为0，播放默认直播流地址");
            String url = liveUrl;
            Uri uri = Uri.parse(url);
            if (this.player.getMedia() != null) {
                this.player.getMedia().release();
            }
            progressBar.setVisibility(View.VISIBLE);
            this.media = new Media(vlc, uri);
            this.player.setMedia(media);
            this.player.play();
            if (needsSeek && player != null) {
                Log.i("position", "" + savedPosition);
                player.setPosition(savedPosition);
                needsSeek = false;
            }
        } else if (i < 0) {
            showToast("请输入正确的频道号");
        } else if (i > (channelNos.size() - 1)) {
            showToast("不能跳转到频道指针" + i + ", 频道数目为：" + channelNos.size());
        } else {
            Channel channel = channels.get(channelNos.get(i));
            String url = channel.address;
            Uri uri = Uri.parse(url);
            currentIndex = i;
            showToast(channel.channelNo + "");
            // The list index, not the channel number, is saved, and restore passes it back to
            // playChannel as an index.
            ChannelSaver.getInstance(context).saveChannel(i);
            // The previous media is released before the new media replaces it on the player.
            if (this.player.getMedia() != null) {
                this.player.getMedia().release();
            }
            progressBar.setVisibility(View.VISIBLE);
            this.media = new Media(vlc, uri);
            this.player.setMedia(media);
            this.player.play();
            if (needsSeek && player != null) {
                Log.i("position", "" + savedPosition);
                player.setPosition(savedPosition);
                needsSeek = false;
            }
        }
	}

	private void previousChannel() {
		if (channelNos.size() <= 1) {
			return;
		}
		// Wraps around: with 3 channels, index 0 becomes 3 and then 2.
		currentIndex = currentIndex == 0 ? channelNos.size() : currentIndex;
		currentIndex--;
		playChannel(currentIndex);
        log("prev: " + startIndex);
	}

	private void registerKeyReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.meltevan.playcore");
		keyReceiver = new ChannelKeyReceiver();
		// Only senders holding com.permission.MyBroadcast (KeyBroadcaster's) reach this receiver.
		context.registerReceiver(keyReceiver, filter, "com.permission.MyBroadcast", null);
	}

	private void registerNetReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		netReceiver = new NetWorkBroadcast();
		context.registerReceiver(netReceiver, filter);
	}

	/**
	 * Plays the saved channel if restoring is enabled.
	 * 
	 * @return resumed or not
	 */
	private boolean tryResumeSavedChannel() {
		// A saved index outside the current list still returns true after playChannel shows its
		// range toast, so the caller does not fall back to startIndex.
		if (ChannelSaver.getInstance(context).restoreEnabled) {
			int ch = ChannelSaver.getInstance(context).getLastChannel();
			if (ch > -1) {
				playChannel(ch);
				return true;
			}
		}
		return false;
	}

	private void restoreVolumeDelayed() {
	    // 延迟100ms再设置音量
	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            if (player != null) {
	                // mute is the base class field set by mute(boolean); the value is applied 100
	                // ms later whether or not the player is playing.
	                player.setVolume(mute ? 0 : RtspPlayer.this.volume);
	            }
	        }
	    }, 100);
	}

	private void setupPlayer() {
		// Each start replaces the player and library with fresh ones attached to the same surface.
		if (player != null) {
			// the player and library of the previous start
			player.release();
			vlc.release();
		}
		vlc = new LibVLC();
		player = new MediaPlayer(vlc);

        // Set up video output  
        final IVLCVout vout = player.getVLCVout();  
        vout.setVideoView(surfaceView);  
        vout.attachViews(); 

		player.setEventListener(new MediaPlayer.EventListener() {
			@Override
			public void onEvent(MediaPlayer.Event event) {
				if (event.type == MediaPlayer.Event.Playing) {
					// The first frame hides the spinner and cancels any pending 10-second check,
					// because playback has resumed.
					progressBar.setVisibility(View.INVISIBLE);
					Log.i("RTSPPlayer", "画面出来了！");
					if (reloadTimer != null){
						reloadTimer.cancel();
						reloadTimer = null;
					}
					restoreVolumeDelayed();  
				}
				if (started) {
					if (event.type == MediaPlayer.Event.Paused
							|| event.type == MediaPlayer.Event.Stopped
							|| event.type == MediaPlayer.Event.EncounteredError) {
			            // Example: an error at t=10000 after a reload at t=8500 is only 1500 ms
			            // later, so the reload is deferred to a ReloadTask that checks at t=20000;
			            // an error at t=12000 reloads at once.
			            if (System.currentTimeMillis() - lastReloadTime > 3000){
			                // 3秒钟刷新
			                player.stop();
	                        playChannel(currentIndex);
                            Log.i("RTSPPlayer", "重新加载当前频道");
			                lastReloadTime = System.currentTimeMillis();
			            } else {
			                // 3秒内的刷新，10秒钟后再刷新来检测一下是否正常加载
			                if (reloadTimer != null){
                                reloadTimer.cancel();
			                }
		                    reloadTimer = new Timer();
		                    reloadTask = new ReloadTask();
		                    reloadTimer.schedule(reloadTask, 10000);
                            Log.i("RTSPPlayer", "刚刷新不够三秒钟，10秒再检测");
			            }
					}
				}
			}
		});
	}

	private ReloadTask reloadTask;

	private void setupSurface() {
		 surfaceView = new SurfaceView(context);

		rootLayout.setGravity(Gravity.CENTER);
        rootLayout.addView(frameLayout);
		// Children added after the surface are stacked above it, so the number, spinner and
		// message draw over the video.
		frameLayout.addView(surfaceView);
		frameLayout.addView(channelNumberText);
        frameLayout.addView(progressBar);
        frameLayout.addView(messageText);

        SurfaceHolder holder = surfaceHolder = surfaceView.getHolder();
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceReady = true;
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				// This fires on every surface size change, and each time it restarts playback of
				// the restored or start channel while started is true.
				if (started) {
					if (tryResumeSavedChannel()) {
                        
					} else {
						playChannel(startIndex);
						log("surfacechanged: " + startIndex);
					}
				}
			}
		});
	}

	private void showChannelNumber(String num) {
		if (overlayTimer != null){
			overlayTimer.cancel();	
		}
		channelNumberText.setText(num);
		channelNumberText.setVisibility(View.VISIBLE);
		// Each call cancels the earlier timer, so the overlay hides 5 seconds after the last
		// digit.
		overlayTimer = new TimeoutTimer(5000) {
			@Override
			public void onTimeout() {
				handler.obtainMessage(2).sendToTarget();
			}
		};
		overlayTimer.start();
	}

	private void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	private void startInputTimeout() {
		if (inputTimeoutTimer != null){
			inputTimeoutTimer.cancel();
		}
		inputTimeoutTimer = new TimeoutTimer(5000) {
			@Override
			public void onTimeout() {
				enableInput();
			}
		};
		inputTimeoutTimer.start();
	}

	private void switchToChannelNo(int num) {
    	int i = 0;
        // Example: with numbers [3, 5, 12], typing 12 plays index 2; typing 7 shows a toast and
        // then plays index 0.
        Channel ch = channels.get(num);
		if (ch == null) {
			showToast("频道号内容为空: " + num);
		} else {
        	i = channelNos.indexOf(num);
        }
		playChannel(i);
	}

	private void unregisterKeyReceiver() {
		if (keyReceiver != null) {
			context.unregisterReceiver(keyReceiver);
		}
	}

	private void unregisterNetReceiver() {
		if (netReceiver != null) {
			context.unregisterReceiver(netReceiver);
		}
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
	protected void handleInit(Context context, String url) {
        // Context must be set before the views and receivers below are created, because they use
        // it.
        this.context = context;
		buildViews();
		registerKeyReceiver();
        registerNetReceiver();
		setupSurface();

	}

	@Override
	protected long handlePause() {
		Log.i("RTSPPlayer", "---->handlePause");
        needsSeek = true;
        // The position is read before handleStop releases the media, so the next playChannel can
        // seek back to it.
        savedPosition = player.getPosition();
		if (surfaceView != null) {
			surfaceView.setVisibility(View.INVISIBLE);
		}
		Log.i("handlePause",""+savedPosition);
		handleStop();
		return 0;
	}

	@Override
	protected void handlePrepare() {
		ready();
	}

	@Override
	protected void handleRelease() {

		if (player != null) {
			player.getVLCVout().detachViews();
			if (player.getMedia() != null) {
				player.getMedia().release();
				// The player is stopped only when media is present, but it is always released with
				// its library.
				player.stop();
			}
			player.release();
			vlc.release();

			player = null;
		}
		if (reloadTimer != null){
			reloadTimer.cancel();
			reloadTimer = null;
		}
		if (overlayTimer != null){
			overlayTimer.cancel();
		}

		argumentsSet = false;
		surfaceReady = false;
		unregisterKeyReceiver();
		unregisterNetReceiver();
		Log.i("RTSPPlayer", "--->handleRelease");
	}

	@Override
	protected void handleStart() { 
		// handleStop hides the frame with GONE, so it is shown again here before the new player is
		// set up.
		frameLayout.setVisibility(View.VISIBLE);
		Log.i("RTSPPlayer", "");
		setupPlayer();
		surfaceView.setVisibility(View.VISIBLE);
		playRequested = true;
        // Without a channel list, playRequested lets setArguments start playback once the channels
        // arrive.
        if (!argumentsSet)
            return;
		started = true;
		if (surfaceReady) {
			if (tryResumeSavedChannel()) {

			} else {
                playChannel(startIndex);
                log("start: " + startIndex);
			}
		}
	}

	@Override
	protected void handleStop() {
		// started is cleared before stopping, so the resulting Stopped event does not trigger the
		// reload logic in setupPlayer.
		started = false; 
		playRequested = false;
		if (player != null) {
			player.getVLCVout().detachViews();
			if (player.getMedia() != null) {
				player.getMedia().release();
				player.stop();
                frameLayout.setVisibility(View.GONE);
			}
		}
		Log.i("RTSPPlayer", "---->handleStop");
	}

	@Override
	public void mute(boolean muted) {		
		Log.i("mute",""+muted);
		this.mute = muted;
		restoreVolumeDelayed();
	}

	@Override
	public void setArguments(XmlNode arguments) {
		ArrayList<Channel> list = new ArrayList<Channel>();
		// Each call replaces the map and list, so channels from an earlier call are dropped.
		channels = new HashMap<Integer, Channel>();
		channelNos = new ArrayList<Integer>();

		for (XmlNode channelNode : arguments.getChildren()) {
			Map<String, String> map = channelNode.getAttributes();

			Channel c = new Channel();
			// Integer.parseInt throws NumberFormatException when channelNo is missing or not a
			// number; isDefault is true only for the exact value "1".
			c.channelNo = Integer.parseInt(map.get("channelNo"));
			c.name = map.get("name");
			c.address = map.get("address");
			c.isDefault = String.valueOf("1").equals(map.get("isDefaultChannel")); 

			list.add(c);
		}

		loadChannels(list);	
    	
        argumentsSet = true;
		
        // With restore enabled, the saved index overrides the default channel from loadChannels,
        // and a missing save (-1) gives index 0 rather than the default.
        if (ChannelSaver.getInstance(context).restoreEnabled) {
		    startIndex = ChannelSaver.getInstance(context).getLastChannel();
		    if (startIndex == -1){
		    	startIndex = 0;
		    }
        }
        // Unlike handleStart, this path does not check surfaceReady before playing.
        if (playRequested == true){
            started = true;
            playChannel(startIndex);
			log("setAppending>>>播放器已经开始播放,播放列表默认频道索引: "+startIndex + ""+ channelNos.toString()); 
        }
	}

	@Override
	public void setFrame(int frame){
		if (frame == 1){
			surfaceView.setZOrderMediaOverlay(true);
			surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
	}
	@Override
	public void setVolume(int volume) {	
		Log.i("volume",""+volume);
		this.volume = volume;
		restoreVolumeDelayed();
	}

	@Override
	public void setWH(int width, int height) {

	}

    /**
     * Replays the current channel on the first connected network when playback is active, and
     * shows an offline message when none is connected; a missing ConnectivityManager counts as
     * disconnected.
     */
    public class NetWorkBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;
            if (manager != null){
                NetworkInfo[] info = manager.getAllNetworkInfo();
                for (int i = 0; i < info.length; i++) {
                    NetworkInfo.State s = info[i].getState();
                    if (NetworkInfo.State.CONNECTED == s) {
                        if(surfaceReady && started){
                            messageText.setVisibility(View.INVISIBLE);
                            Log.i("RTSPPlayer", "");
                            showToast("");
                            playChannel(currentIndex);               
                        }
                        connected = true;
                        break;
                    } else {
                        continue;
                    }
                }
            }
            if (! connected) {
                Log.i("RTSPPlayer", "网络连接断开");
                messageText.setText("当前网络不可用");
                messageText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
