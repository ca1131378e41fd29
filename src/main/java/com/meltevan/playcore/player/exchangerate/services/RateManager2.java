/*
 * POSTs a small XML request to the configured HTTP endpoint on a background thread and parses the
 * reply into ExchangeRate objects. It hands the list to the registered RateListener and caches the
 * raw reply as er/1.xml under external storage. The static loadRatesFromLocal reads that cache
 * back through the same parser, so both paths share one XML format. setListener has to be called
 * before the fetch thread finishes; without a listener the parsed list is kept in rates but is
 * neither delivered nor cached.
 */
package com.meltevan.playcore.player.exchangerate.services;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.meltevan.playcore.player.exchangerate.model.ExchangeRate;
import com.meltevan.playcore.player.exchangerate.model.RateSettingInfo2;
import com.meltevan.playcore.player.exchangerate.utils2.StreamUtils;
import com.evvato.winallplayer.http.HttpPoster;
import com.meltevan.playcore.player.exchangerate.utils2.XmlRateParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RateManager2 {
	private static String TAG = "RateManager";
	RateSettingInfo2 settings;
	/**
	 * Last list parsed by fetchRatesFromNet; it is assigned on the fetch thread.
	 */
	List<ExchangeRate> rates;
	private RateListener listener;

	public RateManager2(RateSettingInfo2 settings) {
		this.settings = settings;
	}

	/**
	 * 把汇率XML内容保存到本地缓存文件
	 * 
	 * @param content
	 */
	public static void saveRatesToFile(final String content) {
		Log.i(TAG, "------savetofile()--------");

		// The write runs on a new thread, so the caller returns before the file exists.
		new Thread() {
			@Override
			public void run() {
				String name;
				String filePath;
				filePath = Environment.getExternalStorageDirectory()
						.toString() + File.separator + "er";
				File dirfile = new File(filePath);
				File hookfile = dirfile.getParentFile();
				// A null content returns before any directory or file is created.
				if (content == null) {
					return;
				} else {
					if (!hookfile.exists()) {
						hookfile.mkdirs();
					}
					if (!dirfile.exists()) {
						dirfile.mkdirs();
					}
					// The file name is fixed, and FileWriter without append truncates it, so each
					// save replaces the previous cache.
					name = "1.xml";
					File file = new File(filePath
							+ File.separator + name);
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					FileWriter fos = null;
					try {
						Log.i("saveToFile:", "---保存缓存文件，文件名:" + file.getName()
								+ "---");
						fos = new FileWriter(file);
						fos.write(content);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.flush();
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				}
			}

		}.start();

	}

	/**
	 * Returns the parsed cache, or null when er/1.xml is missing or cannot be opened. The finally
	 * block closes the stream even after a successful return.
	 */
	public static List<ExchangeRate> loadRatesFromLocal() {

		Log.i(TAG, "------getRateListFromLocal()--------");
		List<ExchangeRate> rates;

		String userinfoPath = Environment.getExternalStorageDirectory()
				.toString() + File.separator + "er";
		File userinfoFile = new File(userinfoPath + File.separator + "1.xml");
		if (userinfoFile.exists()) {
			// 读取本地缓存的汇率文件
			InputStream stream = null;
			try {
				stream = new FileInputStream(userinfoFile);
				rates = XmlRateParser.parseExchangeRates(stream, "utf-8");
				return rates;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}

	/*
	 * 从网络加载文件 拼凑请求的XML信息
	 */
	public void fetchRatesFromNet(String requestDate) {
		Log.i(TAG, "------getRateListFromNet()--------");

		String url = settings.buildGetterUrl();
		final String us = url;
		// For example, protocolNo "1", groupId "7" and requestDate "d" give <xml><p v='1'/><er
		// g='7' dt='d' /></xml>. The values are inserted exactly as given.
		final String requestXml = "<xml><p v='" + settings.getProtocolNo()
				+ "'/><er g='" + settings.getGroupId() + "' dt='" + requestDate
				+ "' /></xml>";
		new Thread(new Runnable() {

			InputStream inputStream;

			@Override
			public void run() {
				// Both the request and the reply use UTF-16LE. StreamUtils joins the reply's lines
				// without their line breaks.
				inputStream = HttpPoster
						.post(us, requestXml, "utf-16le");
				String urlStr = StreamUtils.readStreamAsString(inputStream, "utf-16le");
				// An empty or null reply does nothing: there is no callback and no cache write.
				if (TextUtils.isEmpty(urlStr)) {

				} else {
					// String.getBytes() encodes with the default charset, which on Android is
					// UTF-8, matching the utf-8 name passed to the parser.
					InputStream inputStream = new ByteArrayInputStream(
							urlStr.getBytes());
					rates = XmlRateParser.parseExchangeRates(inputStream,
							"utf-8");
					// onRatesLoaded fires for every non-empty reply, even when the parsed list is
					// null or empty. Only a non-empty list is then cached; otherwise onRatesEmpty
					// follows.
					if (listener != null) {
						listener.onRatesLoaded(rates);
						if (rates != null && !rates.isEmpty()) {
							saveRatesToFile(urlStr);
						} else {
							listener.onRatesEmpty();
						}
					}
				}
			}

		}).start();

	}

	public interface RateListener// 发送消息的回调接口
	{
		void onRatesLoaded(List<ExchangeRate> rates);
        void onRatesEmpty();
	}

	public void setListener(RateListener listener) {
		this.listener = listener;
	}

}
