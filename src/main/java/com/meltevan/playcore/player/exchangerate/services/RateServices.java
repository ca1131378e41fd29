/*
 * IntentService that reloads exchange rates from the local cache file on a timer and posts each
 * non-empty list on EventBus as a RateListEvent. onStartCommand reads the settings extra and the
 * refresh interval. Each onHandleIntent call starts a thread that loads the cache and schedules
 * message 58 on a main-looper Handler, and handling that message calls onHandleIntent again. One
 * start therefore begins a repeating cycle spaced updateMillis apart. In this class, rates come
 * only from the cache file; the RateManager2 it builds is used only to read the settings.
 */
package com.meltevan.playcore.player.exchangerate.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.meltevan.playcore.player.exchangerate.RateListEvent;
import com.meltevan.playcore.player.exchangerate.model.ExchangeRate;
import com.meltevan.playcore.player.exchangerate.model.RateSettingInfo2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RateServices extends IntentService {

	List<ExchangeRate> rates;

	private RateManager2 manager;
	Handler handler;
	private int updateMillis;

	public RateServices() {
		super(null);
	}

	/**
	 * 从Intent获取汇率设置并读取刷新间隔
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing "settinginfo" extra yields null settings, and getRefreshInterval below then
		// throws.
		RateSettingInfo2 settings = (RateSettingInfo2) intent
				.getSerializableExtra("settinginfo");
		manager = new RateManager2(settings);
		intent.getStringExtra("class_key");
		// This is set before super.onStartCommand queues the intent, so the first load already
		// schedules with the configured interval.
		updateMillis = manager.settings.getRefreshInterval();

		Log.i("updateMillis:", "-------------" + updateMillis);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Message 58 comes back after the refresh interval and loads the rates again.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onHandleIntent(null);
			}
		};
		SimpleDateFormat dfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date2 = new Date();
		dfNow.format(date2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
	}

	private void loadRates() {

		// This is null when no cache file exists, and dispatchRates then only schedules the next
		// load.
		rates = RateManager2.loadRatesFromLocal(); 

		dispatchRates();
	}



	/**
	 * Called on the loading thread, so the EventBus post happens off the main thread.
	 */
	private void sendRatesToActivity(List<ExchangeRate> listInfo) {
		Log.i("RateServices",
				"-------sendListToActivity()------------");
		RateListEvent event = new RateListEvent(listInfo);
		EventBus.getDefault().post(event);
	}

	/**
	 * 延时发送消息，有数据时还推送列表
	 */
	private void dispatchRates() {
		// Either way the next load waits for the refresh interval; a list with rates is also
		// pushed to subscribers.
		if (rates == null || rates.isEmpty()) {
			handler.sendEmptyMessageDelayed(58, updateMillis);
		} else {
			handler.sendEmptyMessageDelayed(58, updateMillis);
			sendRatesToActivity(rates);
		}
	}

	/**
	 * 在新线程中加载汇率，最后调用Handler发送消息
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on its own worker thread, but the Handler calls it on the main
		// thread, so each load runs on a fresh thread instead. The intent argument is never read
		// and may be null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadRates();
			}
		}).start();

	}

}
