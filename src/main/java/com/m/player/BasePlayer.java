/*
 * Base for concrete players: the final lifecycle methods forward to a PlayerState, whose hooks
 * drive a CountdownTimer and call the abstract handle methods that subclasses implement. init must
 * come first, as it creates the handler and timer the other calls use, and release destroys the
 * timer and clears context and path. Preparation runs handlePrepare on a shared pool thread, after
 * which the subclass calls ready(). Listeners start as empty implementations and receive timer
 * ticks, playback end, preparation, errors and other messages.
 */
package com.m.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.g.player.OnPlayerEndListener2;
import com.m.g.player.OnPlayerErrorListener2;
import com.m.g.player.OnPlayerInfoListener;
import com.m.g.player.OnPlayerPositionListener2;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.OnPlayerSwitchPlayerListener2;
import com.m.g.player.Player2;
import com.m.g.state.PlayerContext;
import com.m.g.timer.CountdownTimer;
import com.m.g.timer.ExecutorHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;

public abstract class BasePlayer implements Player2 {

	/**
	 * Shared by all players; PlayerState.doPrepare runs each PrepareTask here, off the caller's
	 * thread.
	 */
	protected static ExecutorService cachedThreadPool = ExecutorHolder.executor;

	public OnPlayerSwitchPlayerListener2 switchPlayerListener;

	/**
	 * No-op default so playback end needs no listener; PlayerEventHandler also null-checks it, so
	 * setting null only silences it.
	 */
	OnPlayerEndListener2 endListener = new OnPlayerEndListener2() {
		@Override
		public void onPlayerEnd(Player2 player) {
		}
	};
	/**
	 * 处理控制播放器初始化。
	 * <p>
	 * 
	 * @param context
	 * @param data
	 */
	protected abstract void handleInit(Context context, String data);

	/**
	 * 处理准备播放
	 */
	protected abstract void handlePrepare();
	
	/**
	 * 准备结束后调用此方法
	 */
	protected final void ready() {
		// Usually called on the pool thread running handlePrepare; PlayerState.doStart only posts
		// a message, so the prepare listener then runs on the handler's thread.
		stateContext.start();
	}


	/**
	 * 处理开始播放
	 */
	protected abstract void handleStart();

	/**
	 * 处理暂停播放
	 */
	protected abstract long handlePause();

	/**
	 * 处理结束播放
	 */
	protected abstract void handleStop();
	
	/**
	 * 处理释放请求
	 */
	protected abstract void handleRelease();

	/**
	 * Only set by enterDemand and exitDemand and read back through isEnterDemand.
	 */
	private boolean isEnterDemand = false;

	@Override
	public void enterDemand() {
		this.isEnterDemand = true;
	}

	@Override
	public void exitDemand() {
		this.isEnterDemand = false;
	}

	@Override
	public long getBeginTime() {
		return 0;
	}

	@Override
	public String getExt() {
		return ext;
	}

	@Override
	public long getFinishTime() {
		// 0 before init and after release, when no timer exists.
		return null != playerTimer ? playerTimer.getDuration() : 0;
	}

	@Override
	public String getInitString() {
		return path;
	}

	@Override
	public String getRePath() {
		return null;
	}

	@Override
	public List<RelativeLayout> getViews() {
		return null;
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public final void init(Context context, String data) {
		// Must precede the other lifecycle calls, because PlayerState.doLoad creates the handler
		// and timer they use. The no-argument Handler binds to the calling thread's Looper, so
		// init must run on a thread that has one.
		stateContext.load(context, data);
	}

	public boolean isEnterDemand() {
		return isEnterDemand;
	}
	
	@Override
	public void mute(boolean flag) {
		mute = flag;
	}

	@Override
	public void setBeginTime(long beginTime) {
		// Nothing
	}
	
	@Override
	public void setDisplayMode(int mode) {
		this.displaymode = mode;
	}
	
	@Override
	public void setFinishTime(long finishTime) {
		// Needs a live timer: before init or after release playerTimer is null, as also holds for
		// setPosition, getPosition, getSpeed and setSpeed.
		playerTimer.setDuration(finishTime);
	}

	@Override
	public void setFrame(int frame) {
		this.frame = frame;
	}

	@Override
	public void setHlsList(List<String> hls) {
		// Nothing
	}

	@Override
	public void setLP(int lp) {
		// Nothing
	}

	@Override
	public void setLocation(String s, String s2, int w, int h, int left, int top){
		// Only the size is kept; the two strings and the offsets are ignored.
		setWH(w, h);
	}

	@Override
	public void setOnPlayerEndListener(OnPlayerEndListener2 listener) {
		this.endListener = listener;
	}
	
	/**
	 * @param listener 播放器错误回调
	 */
	public void setOnPlayerErrorListener(OnPlayerErrorListener2 listener) {
		this.errorListener = listener;
	}
	
	/**
	 * @param listener 播放器其他消息监听器
	 */
	public void setOnPlayerMessageListener(OnPlayerInfoListener listener) {
		this.msgListener = listener;
	}

	@Override
	public void setOnPlayerPositionListener(OnPlayerPositionListener2 listener) {
		this.positionListener = listener;
	}

	@Override
	public void setOnPlayerPrepareListener(OnPlayerPrepareListener2 listener) {
		this.prepareListener = listener;
	}

	@Override
	public void setOnPlayerSwitchPlayerListener(
			OnPlayerSwitchPlayerListener2 listener) {
		this.switchPlayerListener = listener;
		
	}
	
	@Override
	@Deprecated
	public void setPosition(long position) {
		playerTimer.setElapsed(position);
	}

	@Override
	public void setRePath(String rePath) {
	}
	
	@Override
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public void setVolume(int volume) {
	}
	
	/**
	 * Built with this during field initialization; every final lifecycle method forwards to it.
	 */
	private final PlayerContext stateContext = new PlayerState(this);

	PlayerHandler playerHandler;
	
	protected Context context;

	protected String path;
	
	private int frame = 0;

	private int type = 0;

	private int displaymode = 0;

	public int separateWidth = -1;
	public int separateHeight = -1;

	protected OnPlayerPositionListener2 positionListener = new OnPlayerPositionListener2() {
		@Override
		public void onPlayerPosition(Player2 player, long position, long duration) {
		}
	};

	protected CountdownTimer playerTimer;
	
	private OnPlayerErrorListener2 errorListener = new OnPlayerErrorListener2() {

		@Override
		public void onPlayerError(Player2 player, int what, String msg) {
			
		}
		
	};
	
	private OnPlayerInfoListener msgListener = new OnPlayerInfoListener() {

		@Override
		public void onPlayerInfo(Player2 player, int info, String msg) {
			
		}
		
	};

	/**
	 * PlayerEventHandler calls it without a null check, so it must stay non-null.
	 */
	OnPlayerPrepareListener2 prepareListener = new OnPlayerPrepareListener2() {

		@Override
		public void onPlayerPrepared(Player2 player) {
			
		}
		
	};
	
	private String ext;
	
	public boolean mute = false;

	@Override
	public final void pause() {
		// pause() enters the context through resume(); PlayerState's doResume calls pauseAt(0) on
		// the timer, then handlePause.
		stateContext.resume();
	}

	protected Handler getHandler() {
		return playerHandler;
	}
	
	public int getDisplayMode() {
		return displaymode;
	}
	
	@Deprecated
	public long getPosition() {
		return playerTimer.getElapsed();
	}
	
	@Deprecated
	public int getSpeed() {
		return playerTimer.getType();
	}
	
	@Deprecated
	public void setSpeed(int speed) {
		playerTimer.setType(speed);
	}
	
	@Deprecated
	public final void prepareSync() {
		stateContext.prepare();
	}

	@Override
	public final void prepare() {
		stateContext.prepare();
	}

	public boolean getMute() {
		return mute;
	}
	
	public int getFrame() {
		return frame;
	}
	
	@Override
	public final void start() {
		// start() enters through pause(); doPause starts the timer before handleStart.
		stateContext.pause();
	}

	public int getVolume() {
		return 0;
	}

	@Override
	public int getState() {
		return stateContext.getState();
	}
	
	@Override
	public final void stop() {
		// stop() enters through release(); doRelease resets the timer and calls handleStop,
		// leaving timer, handler, context and path in place.
		stateContext.release();
	}
	
	@Override
	public final void release() {
		// release() enters through stop(); doStop destroys and nulls the timer, so init is needed
		// before any timer call again.
		stateContext.stop();
	}
	
	/**
	 * 报告播放器错误
	 * 
	 * @param what 错误码
	 * @param msg 错误信息
	 */
	protected void reportError(int what, String msg) {
		if (errorListener != null)
			errorListener.onPlayerError(this, what, msg);
	}
	
	/**
	 * 报告播放器其他消息
	 * 
	 * @param info 播放器消息类型
	 * @param msg 消息内容
	 */
	protected void reportMsg(int info, String msg) {
		if (msgListener != null)
			msgListener.onPlayerInfo(this, info, msg);
	}
	
	/**
	 * 处理其他非播放器原生消息
	 * 
	 * @param msg 非原生的消息
	 */
	protected abstract void handleOtherMsg(Message msg);

	public void setWH(int width, int height) {
		this.separateWidth = width;
		this.separateHeight = height;
	}

	protected void setExt(String ext) {
		this.ext = ext;
	}
	
	/**
	 * Color.parseColor reads the 9-character string as one 32-bit value; shifting left 24 lifts
	 * its last byte to the top, and the unsigned shift right by 8 moves the three color bytes
	 * below it. For #11223344 that gives 0x44000000 | 0x00112233 = 0x44112233. Any other length,
	 * such as #RRGGBB, passes through unchanged.
	 */
	public int parseRgbaToArgb(String rgba) {
		// rgba:#RRGGBBAA -> argb:#AARRGGBB
		int color = Color.parseColor(rgba);
		int result = 0;
		if (rgba.length() == 9) {
			result = (color << 24) | (color >>> 8);
		} else {
			result = color;
		}
		return result;
	}
}
