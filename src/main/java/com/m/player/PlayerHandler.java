/*
 * Dispatches by message what: 0 from sendPrepare goes to onPrepared, 1 from sendFinish to
 * onFinished, any other value to onOtherMessage.
 */
package com.m.player;

import android.os.Handler;
import android.os.Message;

public abstract class PlayerHandler extends Handler {
	
	/**
	 * 处理播放准备完毕事件
	 */
	public abstract void onPrepared();

	/**
	 * 处理播放结束事件
	 */
	public abstract void onFinished();
	
	public final void sendPrepare() {
		sendEmptyMessage(0);
	}
	
	public final void sendFinish() {
		sendEmptyMessage(1);
	}
	
	public abstract void onOtherMessage(Message msg);
	
	@Override
	public void handleMessage(Message msg) {

		// Custom messages therefore need what values other than 0 and 1.
		switch (msg.what) {
		case 0:
			onPrepared();
			break;
		case 1:
			onFinished();
			break;
		default:
			onOtherMessage(msg);
			break;
		}
	}

}
