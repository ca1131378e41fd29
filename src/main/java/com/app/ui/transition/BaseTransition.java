package com.app.ui.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面切换动画的基类: TransitionView 给出前后两页的截图, 子类用 createView 建一个覆盖层,
 * start 开始动画, 动画结束时调用 release.
 */
public abstract class BaseTransition {

	public enum TransitionType {
		NONE, SKEW, CUBEOUT, VERTICALWIPE, ROLL, CLOSE, BLUR, HORIZONTALWIPE, FOLDING, CUBEIN, SPLIT
	}

	public interface OnTransitionEndListener {
		void onTransitionEnd(View view);
	}

	protected Context context;
	/** 覆盖层, createView 的返回值 */
	protected View view;
	/** 旧页面的截图 */
	protected Bitmap fromSnapshot;
	/** 新页面的截图 */
	protected Bitmap toSnapshot;

	private View target;
	private OnTransitionEndListener listener;
	private Handler handler;

	void setup(Context context, Bitmap fromSnapshot, Bitmap toSnapshot, View target,
			OnTransitionEndListener listener) {
		this.context = context;
		this.fromSnapshot = fromSnapshot;
		this.toSnapshot = toSnapshot;
		this.target = target;
		this.listener = listener;
		handler = new Handler(Looper.getMainLooper());
	}

	public abstract View createView();

	public abstract void start();

	/**
	 * 动画结束: 去掉覆盖层并通知监听者. 动画可能在工作线程里结束, 所以转到主线程执行.
	 */
	protected void release() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (view != null && view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				if (listener != null) {
					listener.onTransitionEnd(target);
				}
			}
		});
	}
}
