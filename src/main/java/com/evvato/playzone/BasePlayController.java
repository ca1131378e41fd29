/*
 * Drives playback for one display frame by moving Player2 instances through four slots: nextPlayer
 * is preloaded, currentPlayer plays, pendingPlayer holds an inserted program until its timed
 * start, and previousPlayer is that inserted program while it plays. Player callbacks and public
 * calls post messages to messageHandler, and its switch makes most slot changes on the handler's
 * thread. PositionListener preloads the next queue item, and RetryOnEndListener promotes it when
 * the current one ends. An inserted item is loaded by sendLoadMessage, gets its offset scheduled
 * through ProgramScheduler once prepared, and is started by scheduleTimedSwitch. setLocation must
 * run before players are attached because it builds the layout params they use.
 */
package com.evvato.playzone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.NiisLog;
import com.example.playdispatch.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.io.util.HexUtils;
import com.m.g.player.OnPlayerEndListener2;
import com.m.g.player.OnPlayerPositionListener2;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.OnPlayerSwitchPlayerListener2;
import com.m.g.player.Player2;
import com.meltevan.playcore.player.feixian.DisplayInfo;
import com.evvato.playdispatch.DispatchBase;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playdispatch.PlayerBinder;
import com.evvato.playdispatch.PlayerControl;
import com.evvato.playdispatch.PlaylistManager;
import com.evvato.playdispatch.SparseQueue;
import com.evvato.winallplayer.AppContext;

import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("HandlerLeak")
public abstract class BasePlayController implements PlayerControl {
	// messageHandler 的消息类型
	private static final int WHAT_NEXT = 0;
	private static final int WHAT_LOAD_NEXT = 1;
	private static final int WHAT_LOAD = 2;
	private static final int WHAT_TIMED_NEXT = 3;
	private static final int WHAT_CHECK_LISTENER = 4;
	private static final int WHAT_END = 5;
	private static final int WHAT_SWITCH_NEXT_ITEM = 6;
	private static final int WHAT_SWITCH = 7;

	private Context context;
	/**
	 * Index into layouts of the RelativeLayout that holds views whose tag is false, and the
	 * feixian overlay.
	 */
	protected int frameIndex;
	protected PlaylistManager playQueue;
	protected Player2 currentPlayer;
	protected Player2 nextPlayer;
	/**
	 * The inserted program while it plays; when set, it takes priority over currentPlayer in
	 * start, setLocation and the feixian handling.
	 */
	protected Player2 previousPlayer;
	/**
	 * An inserted program that is loaded and prepared but waits for WHAT_TIMED_NEXT before it
	 * becomes previousPlayer.
	 */
	protected Player2 pendingPlayer;
	protected ProgramScheduler playTimer;
	protected List<RelativeLayout> layouts;
	/**
	 * Stays -1 until setLocation runs, so players loaded earlier get -1 sizes.
	 */
	protected int width = -1;
	protected int height = -1;
	protected int leftOffset = 0;
	protected int topOffset = 0;
	/**
	 * Set by start and cleared by pause and stop; WHAT_LOAD_NEXT does nothing while false, so end
	 * events during a pause are dropped.
	 */
	private boolean started = false;
	private boolean muted = false;
	private PlayerBinder dispatchListener;
	/**
	 * The queue item already taken for preloading; while it is non-null PositionListener takes no
	 * further item, which limits preloading to one per play.
	 */
	private PlayItem2 playingItem;
	/**
	 * Only 1 (broadcast before an insertion) and 2 (attach SwitchRequestListener) are checked by
	 * the handler.
	 */
	private int mode;
	protected RelativeLayout.LayoutParams normalParams;
	protected RelativeLayout.LayoutParams fullParams;
	/**
	 * True between feixian start and end events; it blocks WHAT_LOAD_NEXT and diverts
	 * WHAT_TIMED_NEXT and WHAT_END.
	 */
	private boolean feixianShowing;
	private boolean feixianEnabled;
	private View feixianView;// 飞线
	private ImageView feixianImage;
	public BasePlayController(Context context, List<RelativeLayout> layouts,
			RelativeLayout main) {
		// Registration keeps this object reachable from EventBus until release() unregisters it.
		EventBus.getDefault().register(this);
		this.context = context;
		this.layouts = layouts;
		mainLayout = main;
		playQueue = new PlaylistManager();
		playTimer = new ProgramScheduler(this);
	}

	/**
	 * Assumes the parent is a RelativeLayout; a view with no parent throws here and the exception
	 * is only printed.
	 */
	private void removeFromParent(final View view) {
		if (view == null) {
			return;
		}
		try {
			((RelativeLayout) view.getParent()).removeView(view);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Releases currentPlayer and promotes nextPlayer. The callers clear playingItem before they
	 * start the new player, whose timer thread reports its first position at once; that lets
	 * PositionListener take an item for the new player.
	 */
	private void advanceToNext() {
		releasePlayer(currentPlayer);
		currentPlayer = nextPlayer;
		nextPlayer = null;
	}

	/**
	 * Replaces the playing inserted program with the pending one, releasing the old one first.
	 */
	private void shiftPending() {
		releasePlayer(previousPlayer);
		previousPlayer = null;
		previousPlayer = pendingPlayer;
		pendingPlayer = null;
	}

	/**
	 * The view tag must be a Boolean: true places the view in mainLayout with fullParams, false in
	 * layouts[frameIndex] with normalParams; a null tag fails on unboxing.
	 */
	private void attachPlayer(final Player2 player) {
		if (player.getView() == null)
			return;
		View view;
		RelativeLayout.LayoutParams params;
		boolean p = (Boolean) player.getView().getTag();// 主屏还是副屏的标识
		if (p) {
			view = player.getView();
			params = fullParams;
			mainLayout.addView(view, params);
		} else {
			view = player.getView();
			params = normalParams;
			layouts.get(frameIndex).addView(view, params);
		}
	}

	private void applyMute(final Player2 iPlayer) {
		if (iPlayer != null) {
			iPlayer.mute(muted);
		}
	}

	/**
	 * Uses the same tag rule as attachPlayer, so frameIndex must still point at the layout the
	 * view was added to.
	 */
	private void detachPlayer(Player2 iPlayer) {
		View view = iPlayer.getView();
		if (view == null)
			return;
		RelativeLayout layout;
		boolean p = (Boolean) view.getTag();// 主屏还是副屏的标识
		if (p) {
			layout = mainLayout;
		} else {
			layout = layouts.get(frameIndex);
		}
		layout.removeView(view);
	}

	/**
	 * Pushes the current location and size to the player and swaps its view's params between
	 * fullParams and normalParams by the same tag rule.
	 */
	private void applyParams(final Player2 iPlayer) {
		Log.d("PlayCore-PlayDispatch", "setParams: iPlayer = " + iPlayer);
		if (iPlayer == null) {
			return;
		}
		iPlayer.setLocation(locationProvince, locationCity, width, height,
				leftOffset, topOffset);
		boolean p = (Boolean) iPlayer.getView().getTag();// 主屏还是副屏的标识
		Log.d("PlayCore-PlayDispatch", "setParams: 调用setParams-----------p = " + p);
		View view;
		RelativeLayout.LayoutParams params;
		if (p) {
			Log.d("PlayCore-PlayDispatch", "setParams: 副屏参数params1.width = "
					+ fullParams.width + "params1.height = " + fullParams.height);
			view = iPlayer.getView();
			params = fullParams;
		} else {
			view = iPlayer.getView();
			params = normalParams;
		}
		view.setLayoutParams(params);
	}

	public abstract Player2 createPlayer();

	/**
	 * Builds a fully configured but unprepared player; callers add listeners and call prepare(). A
	 * null item gives null.
	 */
	public Player2 loadPlayer(final PlayItem2 item) {
		if (item == null) {
			return null;
		}
		Player2 player = createPlayer();
		// 加载资源
		String rawPath = ((PlayZoneItem) item).resolveResource(player);
		Log.i("loadResuource", "加载资源:" + rawPath);
		player.init(getContext(), rawPath);
		Log.i("loadResuource", "加载资源item.getRePath():" + item.getRePath());
		player.setRePath(item.getRePath());
		// Every freshly loaded player ends into WHAT_LOAD_NEXT; WHAT_LOAD replaces this with
		// PlayEndListener for inserted programs.
		player.setOnPlayerEndListener(new RetryOnEndListener());
		Log.i("loadResuource", "加载资源w:" + width + " h:" + height + " x:"
				+ leftOffset + " y:" + topOffset);
		player.setLocation(locationProvince, locationCity, width, height,
				leftOffset, topOffset);
		Log.i("loadResuource", "加载资源item.getLength():" + item.getDuration());
		// Streams get 20000 ms extra, e.g. a 30000 ms duration becomes 50000; PositionListener
		// removes the same amount again for streaming tags.
		if (".rtsp2".equals(rawPath)
				|| "m3u8".equals(HexUtils.getFileExtension(rawPath))) {
			// 如果是视频流时间 加2000*10
			player.setFinishTime(item.getDuration() + 20000L);
		} else if (".cost".equals(rawPath)) {
			// A finish time this large means the player is never due to end by time.
			player.setFinishTime(Long.MAX_VALUE - 10000L);
		} else {
			player.setFinishTime(item.getDuration());
		}
		Log.i("loadResuource", "加载资源item.getDisplayMode():" + item.getFrameIndex());
		player.setDisplayMode(item.getFrameIndex());
		Log.i("loadResuource", "加载资源item.getProgram().getVolume():" + item.getMedia().getState());
		player.setVolume(item.getMedia().getState());
		Log.i("loadResuource", "加载资源mute:" + muted);
		player.mute(muted);
		Log.i("loadResuource", "加载资源item.getHlsList():" + item.getUrls());
		player.setHlsList(item.getUrls());
		Log.i("loadResuource", "加载资源item.getArguments():" + item.getArguments());
		player.setArguments(item.getArguments());// 加载特殊参数
		Log.i("loadResuource", "加载资源frame:" + frameIndex);
		player.setFrame(frameIndex);// 跨屏
		return player;
	}

	/**
	 * Chooses how the handler reacts to promotions and insertions; see the mode field.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void putItem(int index, PlayItem2 item) {
		playQueue.putItem(index, item);
	}

	public void scheduleTimedSwitch(long time) {
		Message message = messageHandler.obtainMessage();
		// 3 is WHAT_TIMED_NEXT; obj carries the scheduled start time in milliseconds, compared
		// with System.currentTimeMillis() in the handler.
		message.what = 3;
		message.obj = time;
		messageHandler.sendMessage(message);
	}

	protected void sendLoadMessage(final PlayItem2 item) {
		Message message = new Message();
		// 2 is WHAT_LOAD, which loads the item into pendingPlayer.
		message.what = 2;
		message.obj = item;
		messageHandler.sendMessage(message);
	}

	public void startPlayer(final Player2 iPlayer) {
		if (iPlayer == null)
			return;
		// Attaching a view that already has a parent throws in addView; swallowing it lets a
		// paused, still attached player be started again.
		try {
			attachPlayer(iPlayer);
		} catch (Exception ignored) {
		}
		iPlayer.start();
	}

	/**
	 * Tells the binder the controller is ready once the first preloaded player from prepare() has
	 * prepared.
	 */
	protected class DispatchPreparedListener implements
			OnPlayerPrepareListener2 {
		@Override
		public void onPlayerPrepared(Player2 iPlayer) {
			dispatchListener.attachPlayer(BasePlayController.this);
		}

	}

	/**
	 * Used for inserted programs, so their end restores the regular program through WHAT_END.
	 */
	protected class PlayEndListener implements OnPlayerEndListener2 {
		@Override
		public void onPlayerEnd(Player2 iPlayer) {
			messageHandler.sendEmptyMessage(WHAT_END);
		}
	}

	protected class RetryOnEndListener implements OnPlayerEndListener2 {
		@Override
		public void onPlayerEnd(Player2 iPlayer) {
			Log.i(LOGTAG, "onPlayerEnd: ");
			messageHandler.sendEmptyMessage(WHAT_LOAD_NEXT);
		}

	}

	/**
	 * In mode 2 the next player is only swapped in after it has prepared, giving a seamless
	 * switch.
	 */
	protected class SwitchAfterPrepareListener implements
			OnPlayerPrepareListener2 {
		@Override
		public void onPlayerPrepared(Player2 iPlayer) {
			messageHandler.sendEmptyMessage(WHAT_SWITCH);
		}
	}

	/**
	 * Code 1 takes the queue's nextItem, any other code forceNextItem; the result goes to
	 * WHAT_SWITCH_NEXT_ITEM, which drops a null item.
	 */
	protected class SwitchRequestListener implements
			OnPlayerSwitchPlayerListener2 {
		@Override
		public void onPlayerSwitchPlayer(int code) {
			Message message = new Message();
			// 6 is WHAT_SWITCH_NEXT_ITEM.
			message.what = 6;
			PlayItem2 item;

			if (code == 1) {// 播放下一个节目
				Log.i(LOGTAG, "onSwitchPlayer: 播放下一个节目");
				item = playQueue.nextItem();
			} else {// 播放上一个节目
				Log.i(LOGTAG, "onSwitchPlayer: 播放上一个节目");
				item = playQueue.forceNextItem();
			}

			message.obj = item;
			messageHandler.sendMessage(message);
		}
	}

	protected class PositionListener implements OnPlayerPositionListener2 {
		private boolean isStreaming = false;

		public PositionListener(String tag) {
			Log.i(LOGTAG, "ext:" + tag);
			if ("rtsp2".equals(tag)
					|| "m3u8".equals(tag)) {
				isStreaming = true;
			}
		}

		/**
		 * For streams 20000 ms is removed first. Example: finishTime 45000 and currPos 25000 leave
		 * 20000, so true; finishTime 100000 needs currPos 60000 (60%); 15000 is true at once.
		 */
		private boolean canPrepareNext(long currPos, long finishTime) {
			if (isStreaming) {
				finishTime -= 20000L;
			}
			if (finishTime <= 20000L) {
				return true;
			} else if (finishTime <= 60000L) {
				return finishTime
						- currPos <= 20000L;
			} else {
				return (currPos / (float) finishTime) >= 0.6;
			}
		}

		@Override
		public void onPlayerPosition(final Player2 iPlayer, final long currPos,
				final long finishTime) {
			if (finishTime < 0)
				return;
			// Assigning playingItem here stops later position reports from taking more items; if
			// the queue returns null, playingItem stays null and the next report tries again.
			if (playingItem == null && canPrepareNext(currPos, finishTime)) {
				Message message = new Message();
				message.what = WHAT_NEXT;
				message.obj = playingItem = playQueue.takeNextItem();
				messageHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Carries the inserted item's offset to the scheduler once the pending player is ready.
	 */
	protected class TimedSeekListener implements OnPlayerPrepareListener2 {
		private long seekOffset;

		public TimedSeekListener(long offset) {
			this.seekOffset = offset;
		}

		@Override
		public void onPlayerPrepared(Player2 iPlayer) {
			playTimer.scheduleItem(seekOffset);
		}
	}

	/**
	 * Renders text as a 500x500 UTF-8 QR code into the image view, or leaves it unchanged if
	 * encoding fails.
	 */
	public void showQrCode(final ImageView imageview, final String text) {
		MultiFormatWriter writer = new MultiFormatWriter();
		try {
			Hashtable<EncodeHintType, String> hint = new Hashtable<>();
			hint.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix bt = writer.encode(text, BarcodeFormat.QR_CODE, 500, 500,
					hint);// 编码内容,编码类型,宽度,高度,设置参数
			int w = bt.getWidth(); // 获取二维码的宽度
			int h = bt.getHeight(); // 获取二维码的高度
			int[] pixels = new int[w * h]; // 通过位矩阵，转换成像素
			// Row-major fill: module (x=3, y=2) in a 500-wide matrix goes to index 2*500+3 = 1003;
			// set modules are opaque black, others opaque white.
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if (bt.get(x, y)) {
						pixels[y * w + x] = 0xff000000;
					} else {
						pixels[y * w + x] = 0xffffffff;
					}
				}
			}
			Bitmap qrcodeBitmap = Bitmap.createBitmap(w, h,
					Bitmap.Config.ARGB_8888);// 生成二维码图片的格式，使用ARGB_8888
			qrcodeBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			imageview.setImageBitmap(qrcodeBitmap);
		} catch (WriterException ex) {
			ex.printStackTrace();
		}

	}

	public void releasePlayer(final Player2 iPlayer) {
		if (iPlayer == null) {
			return;
		}
		// Clearing the end listener first keeps a late end callback from posting WHAT_LOAD_NEXT or
		// WHAT_END for a player that is going away.
		iPlayer.setOnPlayerEndListener(null);
		final View view = iPlayer.getView();// 释放控件
		iPlayer.stop();// 停止当前播放器
		Log.i("removePlayer", "移除播放器：\n播放器类型："+
				iPlayer.getExt()+"\n播放器相对路径:"+iPlayer.getRePath());

		String path = iPlayer.getExt();
		// For video formats the view removal and release run 600 ms later on messageHandler; other
		// players are detached and released at once.
		if (VideoFormats.isVideoFormat(path)) {
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					removeFromParent(view);
					try {
						iPlayer.release();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}, 600);
		} else {
			detachPlayer(iPlayer);
			iPlayer.release();
		}
	}

	@Override
	public void setListener(PlayerBinder listener) {
		this.dispatchListener = listener;
	}

	@Override
	public void setQueue(SparseQueue<PlayItem2> q) {
		playTimer.setQueue(q);

	}

	@Override
	public void setPlaylist(DispatchBase pl) {
	}

	/**
	 * While false, feixian events are ignored entirely.
	 */
	@Override
	public void setEnabled(Boolean enabled) {
		this.feixianEnabled = enabled;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void replaceItems(SparseArray<PlayItem2> items) {
		playQueue.setItems(items);
	}

	/**
	 * Unlike releasePlayer, clears all three callbacks and tears down synchronously, with no delay
	 * for video.
	 */
	public void destroyPlayer(Player2 iPlayer) {
		if (iPlayer == null) {
			return;
		}
		iPlayer.setOnPlayerPositionListener(null);
		iPlayer.setOnPlayerEndListener(null);
		iPlayer.setOnPlayerSwitchPlayerListener(null);

		iPlayer.stop();// 停止当前播放器
		detachPlayer(iPlayer);
		Log.i("removePlayer2", "移除播放器：\n播放器类型："+
				iPlayer.getExt()+"\n播放器相对路径:"+iPlayer.getRePath());
		iPlayer.release();
	}

	@Override
	public void mute(boolean mute) {
		// Stored so loadPlayer applies it to players created later, then applied to every existing
		// slot.
		this.muted = mute;
		applyMute(currentPlayer);
		applyMute(nextPlayer);
		applyMute(previousPlayer);
		applyMute(pendingPlayer);
	}

	/**
	 * Code 1 pauses and hides the visible player and shows the QR overlay; code 0 removes the
	 * overlay and restarts that player.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(DisplayInfo event) {
		if (!feixianEnabled) {
			return;
		}
		// The overlay is inflated once and reused for later events.
		if (feixianView == null) {
			feixianView = LayoutInflater.from(context).inflate(
					R.layout.feixian, null);
			feixianImage = (ImageView) feixianView
					.findViewById(R.id.iv_feixian);
		}
		if (event.getCode() == 1) {// 推流开始
			feixianShowing = true;
            // The inserted program is the visible one when present, so it is paused instead of
            // currentPlayer.
            if (previousPlayer != null) {
                previousPlayer.pause();
                detachPlayer(previousPlayer);
            }else if (currentPlayer != null) {
				currentPlayer.pause();
				detachPlayer(currentPlayer);
			}
			// Removed first so addView does not throw for a view that still has a parent.
			if (feixianView.getParent() != null)
				layouts.get(frameIndex).removeView(feixianView);
			layouts.get(frameIndex).addView(feixianView, normalParams);
			showQrCode(feixianImage, event.getText());

		} else if (event.getCode() == 0) {// 推流结束
			feixianShowing = false;
			layouts.get(frameIndex).removeView(feixianView);

            if (previousPlayer != null){
                startPlayer(previousPlayer);
            } else if (currentPlayer != null) {
                startPlayer(currentPlayer);
			}
		}
	}

	/**
	 * Pauses the visible players without releasing them, so start() can resume them; the timer
	 * stops too.
	 */
	@Override
	public void pause() {
		started = false;
		if (currentPlayer != null) {
			currentPlayer.pause();
		}
		if (previousPlayer != null) {
			previousPlayer.pause();
		}
		playTimer.stop();
	}

	/**
	 * Takes the first queue item into nextPlayer; the binder is notified when it prepares, or at
	 * once when the queue is empty.
	 */
	@Override
	public void prepare() {
		if (playQueue == null) {
			messageHandler.sendEmptyMessage(WHAT_CHECK_LISTENER);
			return;
		}
		PlayItem2 item = playQueue.takeNextItem();
		nextPlayer = loadPlayer(item);
		if (nextPlayer == null) {
			dispatchListener.attachPlayer(BasePlayController.this);
			return;
		}
		nextPlayer.setOnPlayerPositionListener(new PositionListener(nextPlayer
				.getExt()));
		nextPlayer.setOnPlayerPrepareListener(new DispatchPreparedListener());
		nextPlayer.prepare();
	}

	@Override
	public void release() {
		// Must be called to balance the constructor's EventBus registration; all four slots are
		// destroyed and cleared.
		EventBus.getDefault().unregister(this);
		destroyPlayer(currentPlayer);
		currentPlayer = null;
		destroyPlayer(nextPlayer);
		nextPlayer = null;
		destroyPlayer(pendingPlayer);
		pendingPlayer = null;
		destroyPlayer(previousPlayer);
		previousPlayer = null;
	}

	@Override
	public void setFrame(int i) {
		this.frameIndex = i;
	}

    protected String locationProvince;
    protected String locationCity;

	/**
	 * Builds normalParams at the given offsets and fullParams for views tagged true, records
	 * orientation and template in AppContext, then reapplies params to the visible player.
	 */
	@Override
	public void setLocation(String province,String city,int width, int height, int leftOffset,
			int topOffset) {
		Log.i("PlayCore-PlayDispatch", "setLocation");
        this.locationProvince = province;
        this.locationCity = city;
		this.width = width;
		this.height = height;
		this.leftOffset = leftOffset;
		this.topOffset = topOffset;
		normalParams = new RelativeLayout.LayoutParams(width, height);
		normalParams.topMargin = topOffset;
		normalParams.leftMargin = leftOffset;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		Log.d(LOGTAG, "setLocation: 主屏屏幕宽度 = " + screenWidth + ", 主屏屏幕高度 = " + screenHeight);
		// Landscape sets screenIndex 2, portrait 1; in landscape fullParams keeps the default
		// leftMargin of 0.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("PlayCore-PlayDispatch", "setLocation: 当前主屏是横屏----------------");
			AppContext.screenIndex = 2;
		}else{
			Log.d("PlayCore-PlayDispatch", "setLocation: 当前主屏是竖屏----------------");
			AppContext.screenIndex = 1;
		}
		fullParams = new RelativeLayout.LayoutParams(width, height);
		fullParams.topMargin = topOffset;// 副屏顶端距离
		// Example in portrait: leftOffset 1920 and a main screen width of 1080 give leftMargin
		// 840; a frame wider than the screen gets 0.
		if (AppContext.screenIndex == 1){
			if (this.width > screenWidth)
				fullParams.leftMargin = 0;
			else
				// AppContext.getInstance().getScreenSize()为主屏分辨率宽高[宽，高],
				// leftOffset为副屏左边距离
				fullParams.leftMargin = leftOffset
						- AppContext.getInstance().getScreenSize()[0];
		}

		// Only frames starting at or beyond the main screen width set board: 0 when wider than
		// high, 90 otherwise.
		if (leftOffset >= AppContext.getInstance().getScreenSize()[0]) {//副屏
			if (width > height) {// 横模板
				AppContext.board = 0;
				Log.d("kitchee", "setLocation: 副屏横模板---------");
			} else {// 竖模板
				AppContext.board = 90;
				Log.d("kitchee", "setLocation: 副屏竖模板---------");
			}
		}
		// Exceptions are printed so a player without a view cannot stop location changes.
		try {
			if (previousPlayer != null) {
				applyParams(previousPlayer);
			} else {
				applyParams((currentPlayer != null) ? currentPlayer : nextPlayer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void start() {
		started = true;
		playTimer.start();
		// An inserted program resumes only in state 4; otherwise currentPlayer restarts, or a lone
		// preloaded nextPlayer is promoted through WHAT_LOAD_NEXT.
		if (previousPlayer != null
				&& previousPlayer.getState() == 4) {
			startPlayer(previousPlayer);
		} else if (currentPlayer != null) {
			startPlayer(currentPlayer);
		} else {
			if (nextPlayer != null) {
				messageHandler.sendEmptyMessage(WHAT_LOAD_NEXT);
			}
		}
	}

	@Override
	public void stop() {
		// Keeps currentPlayer, only stopped and detached, so start() can run it again; the other
		// slots are destroyed and playingItem is cleared so preloading can restart.
		started = false;
		if (playTimer != null)
			playTimer.stop();
		destroyPlayer(nextPlayer);
		playingItem = null;
		nextPlayer = null;

		if (currentPlayer != null) {
			currentPlayer.stop();
			detachPlayer(currentPlayer);
		}
		if (previousPlayer != null) {
			previousPlayer.stop();
			detachPlayer(previousPlayer);
		}

		destroyPlayer(pendingPlayer);
		pendingPlayer = null;
		destroyPlayer(previousPlayer);
		previousPlayer = null;
	}

	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_NEXT:// 准备下一个节目
				// A null item means the queue had nothing left; nextPlayer keeps its old value.
				if (msg.obj == null)
					return;
				nextPlayer = loadPlayer((PlayItem2) msg.obj);
				nextPlayer
						.setOnPlayerPositionListener(new PositionListener(
								nextPlayer.getExt()));
				nextPlayer.prepare();
				break;
			case WHAT_LOAD://准备新的节目，不在节目播放队列中
				if (msg.obj == null)
					return;
                // A newer insertion replaces an older pending one that has not started.
                releasePlayer(pendingPlayer);
                pendingPlayer = null;
                pendingPlayer = loadPlayer((PlayItem2) msg.obj);
                pendingPlayer.setType(1);
                pendingPlayer.setOnPlayerPrepareListener(new TimedSeekListener(
                        ((PlayItem2) msg.obj).getOffset()));
                NiisLog.w(pendingPlayer + " " + msg.obj);
                pendingPlayer.setOnPlayerEndListener(new PlayEndListener());
                pendingPlayer.prepare();
                break;
			case WHAT_LOAD_NEXT://播放下一个节目
				// Promotion needs a running controller, no inserted program playing and no feixian
				// overlay.
				if (previousPlayer == null && started) {
					if (!feixianShowing) {// 不是推流，进入
						// A missing or ready (state 5) next player is promoted; otherwise
						// currentPlayer is started again.
						if (nextPlayer == null
								|| nextPlayer.getState() == 5) {
							playingItem = null;
							startPlayer(nextPlayer);
							// Both branches promote nextPlayer; mode 2 only adds
							// SwitchRequestListener to the new current player.
							if (mode == 2 && nextPlayer != null) {
								nextPlayer
										.setOnPlayerSwitchPlayerListener(new SwitchRequestListener());
								advanceToNext();
							} else {
								advanceToNext();
							}
						} else {
							currentPlayer.start();
						}
					}
				}
				break;
			case WHAT_TIMED_NEXT://播放新的节目
				if(pendingPlayer!=null){
					// During feixian the inserted program takes the previousPlayer slot without
					// starting, so the overlay's end event starts it.
					if (feixianShowing) {// 推流进入
						releasePlayer(previousPlayer);
						previousPlayer = null;
						previousPlayer = pendingPlayer;
						pendingPlayer = null;
						return;
					}
					Log.i(LOGTAG, "timedNextPlayer is run");
					long rremaining = pendingPlayer.getFinishTime();
					long ttime = (Long) msg.obj;
					// Example: finish time 30000 and a start time 5000 ms in the past leave 25000
					// ms, which becomes the new finish time.
					if (System.currentTimeMillis() >= ttime) {
						rremaining = ttime
								+ rremaining
								- System.currentTimeMillis();
						pendingPlayer.setFinishTime(rremaining);
					}
					// If no time is left the pending player still moves to previousPlayer, but it
					// is never started.
					if (rremaining > 0) {
						if (mode == 1) {
							//停止点播
							Intent i = new Intent("com.meltevan.demand");
							i.putExtra("something", "停止点播，进行插播");
							context.sendBroadcast(i,
									"com.permission.MyBroadcast");
						}
						startPlayer(pendingPlayer);

						if (currentPlayer != null) {
							currentPlayer.pause();
							detachPlayer(currentPlayer);
						}
					}
					shiftPending();
				}
				break;
			// The inserted program ended, so the current player is reattached and started and the
			// inserted one released. During a stream the inserted one is only released.
			case WHAT_END:
				if (feixianShowing) {
					releasePlayer(previousPlayer);
					previousPlayer = null;
				} else {
					startPlayer(currentPlayer);
					releasePlayer(previousPlayer);
					previousPlayer = null;
				}
				break;
			case WHAT_SWITCH://播放器始终存在只是切换主动播放器，使得有无缝播放效果
				// Cleared before starting so the promoted player's first position report can take
				// the next item.
				playingItem = null;
				startPlayer(nextPlayer);
				nextPlayer
						.setOnPlayerSwitchPlayerListener(new SwitchRequestListener());
				advanceToNext();
				break;
			case WHAT_CHECK_LISTENER:
				dispatchListener.attachPlayer(BasePlayController.this);
				break;

			// The item chosen by SwitchRequestListener is loaded and prepared; WHAT_SWITCH
			// promotes it after preparation.
			case WHAT_SWITCH_NEXT_ITEM:
				if (msg.obj == null)
					return;
				nextPlayer = loadPlayer((PlayItem2) msg.obj);
				nextPlayer.setOnPlayerPrepareListener(new SwitchAfterPrepareListener());
				nextPlayer.prepare();
				break;
			}
		}
	};
	protected RelativeLayout mainLayout;
	private String LOGTAG = "PlayDispatch";
}
