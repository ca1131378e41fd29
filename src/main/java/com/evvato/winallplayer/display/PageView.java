/*
 * Builds one display page from a Page: setup scales each PageItem's box to the target size,
 * creates and prepares one plugin per item and decodes the background on a separate thread, while
 * start attaches the plugin views, starts the players and, if a timeout is set, runs an idle
 * timer. A Handler carries results back to the view's thread: message 0 shows the sampled
 * background and calls the finish listener, message 1 swaps in the second bitmap, and message 2
 * reports the timeout through the size listener. Callers must call setup before start or release,
 * since view is created there.
 */
package com.evvato.winallplayer.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.io.util.cache.BitmapUtils;
import com.m.player.BasePlayer;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.app.ui.transition.BaseTransition.TransitionType;
import com.evvato.icssupportlib.viewlib.view.LocalRelativeLayout;
import com.evvato.winallplayer.icsplayer.player.Plugin;
import com.evvato.winallplayer.icsplayer.player.Plugin.ProjectListener;
import com.evvato.winallplayer.icsplayer.player.Plugin.SizeListener;
import com.evvato.winallplayer.icsplayer.player.PluginFactory2;
import com.evvato.winallplayer.project.Page;
import com.evvato.winallplayer.project.PageItem;

import java.util.ArrayList;
import java.util.List;

public class PageView {
	private View view;

	private Thread timerThread;

	/**
	 * Monitor the idle timer thread waits on, for at most one second per check.
	 */
	private Object lock;

	private Context context;

	private List<Plugin> plugins;
	private List<View> views;

	private Bitmap background;
	private Bitmap blurredBitmap;
	/**
	 * 动画类型
	 */
	private TransitionType transitionType = TransitionType.NONE;

	/**
	 * Idle timeout in milliseconds, compared against the time since lastTouch; zero or less
	 * disables the timer in start.
	 */
	private int timeout; // 延时时间

	// 界面状态回调
	private SizeListener stateListener;

	// 事件回调
	private ProjectListener eventListener;

	/**
	 * Set true at once when the page has no background image, otherwise by the loader thread right
	 * after the sampled decode.
	 */
	private boolean loaded;

	private boolean finished;// 完成标志

	/**
	 * Reset by clicks on the page view and when start arms the timer; the timer fires once the
	 * time since this value reaches timeout.
	 */
	private long lastTouch;// 最后一次碰触的时间

	/**
	 * Filled from the page id in setup and sent as the third argument of the message-2 report.
	 */
	private int duration;// 时长

	private PageFinishListener finishListener;

	/**
	 * 单个页面加载完毕后的回调
	 */
	public void setFinishListener(PageFinishListener listener) {
		this.finishListener = listener;
	}

	public PageView(Context context) {
		loaded = false;
		finished = false;
		lock = new Object();
		plugins = new ArrayList<Plugin>();
		views = new ArrayList<View>();
		this.context = context;
		lastTouch = System.currentTimeMillis();
		duration = 0;
	}

	public TransitionType getTransitionType() {
		return transitionType;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 初始化页面
	 */
	public void setup(final Page pageItem, int w, int h, final boolean isow) {

		duration = pageItem.getId();

		view = new LocalRelativeLayout(context);
		final String bgImage = pageItem.getBgImage();

		// 设置背景
		if (bgImage == null || bgImage.isEmpty()) {
			// With no image to decode the page counts as loaded immediately, and no message 0 or 1
			// is sent, so finishListener is never called from here.
			loaded = true;
		} else {

			// 在线程中加载背景图
			new Thread() {
				@Override
				public void run() {
					BitmapFactory.Options ops = new BitmapFactory.Options();
					// A sample size of 4 decodes at a quarter of each dimension, one sixteenth of
					// the pixels, for a quick first background.
					ops.inSampleSize = 4;
					background = BitmapFactory.decodeFile(bgImage, ops);
					loaded = true;
					// Message 0 sets the background on the UI thread and calls finishListener,
					// which PageScheduler sets when the page is to play before its load ends.
					handler.sendEmptyMessage(0);

					// The second bitmap from BitmapUtils loads after the sampled one is already on
					// screen; message 1 then replaces it and recycles the sampled bitmap.
					blurredBitmap = BitmapUtils.loadBitmap(bgImage);
					handler.sendEmptyMessage(1);
				}
			}.start();

		}

		// 设置动画效果
		switch (pageItem.getAnimationType()) {
		// Codes 1 and 9 both give SKEW, and 2 and 12 both give CUBEOUT; any code not listed, such
		// as 0 or 13, leaves the default NONE.
		case 1:
		case 9:
			transitionType = TransitionType.SKEW;
			break;
		case 2:
		case 12:
			transitionType = TransitionType.CUBEOUT;
			break;
		case 3:
			transitionType = TransitionType.VERTICALWIPE;
			break;
		case 4:
			transitionType = TransitionType.ROLL;
			break;
		case 5:
			transitionType = TransitionType.CLOSE;
			break;
		case 6:
			transitionType = TransitionType.BLUR;
			break;
		case 7:
			transitionType = TransitionType.HORIZONTALWIPE;
			break;
		case 8:
			transitionType = TransitionType.FOLDING;
			break;
		case 10:
			transitionType = TransitionType.CUBEIN;
			break;
		case 11:
			transitionType = TransitionType.SPLIT;
			break;
		}

		List<PageItem> items = pageItem.getItems();

		int pageWidth = pageItem.getWidth();
		int pageHeight = pageItem.getHeight();

		// Factors from design size to target size: for a 1920x1080 page drawn at 960x540 both are
		// 0.5. Page width and height must be non-zero.
		float scaleW = (float) w / (float) pageWidth;
		float scaleH = (float) h / (float) pageHeight;

		// 循环加载所有的Plugins
		for (PageItem i : items) {
			// Rounding up with ceil keeps items from falling below their scaled size: an item 101
			// wide at scale 0.5 becomes ceil(50.5) = 51.
			int width = (int) Math.ceil((float) i.getWidth() * scaleW);
			int height = (int) Math.ceil((float) i.getHeight() * scaleH);

			Plugin plugin = PluginFactory2.createPlugin(context,
					i.getPluginType());
			// Listeners held at this moment go to the new plugin; ones set later reach it through
			// setStateListener and setEventListener.
			plugin.setSizeListener(stateListener);
			plugin.setProjectListener(eventListener);
			plugin.setArguments(i.getParams());
			plugin.setWH(width, height);
			plugin.prepare();
			plugins.add(plugin);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					width, height);

			rlp.leftMargin = (int) Math.ceil((float) i.getLeft() * scaleW);
			rlp.topMargin = (int) Math.ceil((float) i.getTop() * scaleH);

			View pView = plugin.getView();
			pView.setAlpha(i.getAlpha());
			pView.setLayoutParams(rlp);
			// Views are only collected here; start adds them to the layout in item order, so later
			// items draw above earlier ones.
			views.add(pView);
		}
	}

	public void setStateListener(SizeListener stateListener) {
		this.stateListener = stateListener;
		// Pushes the listener into every plugin already built, so it may be set before or after
		// setup.
		for (Plugin p : plugins) {
			p.setSizeListener(stateListener);
		}
	}

	public void setEventListener(ProjectListener eventListener) {
		this.eventListener = eventListener;

		for (Plugin p : plugins) {
			p.setProjectListener(eventListener);
		}
	}

	public View getView() {
		return view;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * 开始播放页面内容
	 */

	public void start() {
		// 将元素都加载到Layout
		for (View v : views) {
			((RelativeLayout) view).addView(v);
		}
		// 播放内容
		for (Plugin p : plugins) {
			// A plugin in state 5 is started at once; every other one gets a prepare listener that
			// starts it when preparation ends. Each plugin is cast to BasePlayer, so
			// PluginFactory2 must return BasePlayer instances.
			if (p.getState() == 5) {
				((BasePlayer) p).start();
				continue;
			}
			((BasePlayer) p)
					.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
						@Override
						public void onPlayerPrepared(Player2 pp) {
							pp.start();
						}
					});
		}
		// With a positive timeout a background thread watches for inactivity; with zero or less
		// the page never sends message 2.
		if (timeout > 0) {
			lastTouch = System.currentTimeMillis();
			timerThread = new Thread() {
				@Override
				public void run() {
					while (!finished) {
						synchronized (lock) {
							// Example: with timeout 30000 and a click 20 s after start, the timer
							// fires about 50 s after start, within the one-second polling slack.
							if (System.currentTimeMillis() - lastTouch >= timeout) {
								// Setting finished before sending ends the loop, so message 2 is
								// sent only once.
								finished = true;
								handler.sendEmptyMessage(2);
							} else {
								try {
									// Waits at most one second, so a reset of lastTouch is seen on
									// the next wake-up.
									lock.wait(1000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				}
			};
			timerThread.start();
			// Each click pushes the deadline back by resetting lastTouch.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lastTouch = System.currentTimeMillis();
				}
			});
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		((RelativeLayout) view).removeAllViews();

		// Each plugin is stopped and then released, after its view has been detached from the
		// layout.
		for (Plugin p : plugins) {
			((BasePlayer) p).stop();
			((BasePlayer) p).release();
		}

		views.clear();
		blurredBitmap = null;
		// finished is the idle timer's loop condition.
		finished = true;
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * PageView; the loader and timer threads post here so that view changes happen on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (background != null) {
					// 设置背景图
					BitmapDrawable bg = new BitmapDrawable(
							context.getResources(), background);
					view.setBackground(bg);
				}

				if (finishListener != null) {
					finishListener.onFinished();
				}

				break;
			// Replaces the sampled background with the second bitmap and recycles the sampled one
			// only after the view no longer shows it; if the second load returned null, the
			// sampled background stays.
			case 1:
				if (null != blurredBitmap) {
					// 设置背景图
					BitmapDrawable bg = new BitmapDrawable(
							context.getResources(), blurredBitmap);
					view.setBackground(bg);
					if (background != null) {
						background.recycle();
						background = null;
					}
				}
				break;
			// Sent once by the idle timer; reports the timeout with codes 3 and 0 and the stored
			// duration.
			case 2:
				if (stateListener != null) {
					stateListener.onDisplayChanged(
							3, 0, duration);
				}
				break;

			}
		}
	};

	/**
	 * Called only from message 0, after the sampled background has been applied.
	 */
	public interface PageFinishListener {
		void onFinished();
	}
}
