/*
 * Keeps weather data current for a fixed list of cities. For each city it posts an XML request to
 * a weather server and parses the UTF-16LE XML reply into that city's WeatherData in a shared
 * WeatherCache. start works on a background thread: it loads a weather-condition table, runs
 * FetchThread to completion (a first pass over all cities, then backoff retries for cities that
 * got no city code), and only then schedules a Timer that re-polls every city each period. pause,
 * resume and stop steer these threads through the paused and stopped flags and the pauseLock and
 * networkLock monitors.
 */
package com.evvato.winallplayer.weather.sync;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

import com.app.res.XmlResources;
import com.evvato.winallplayer.http.HttpPoster;
import com.evvato.winallplayer.weather.ExponentInfo;
import com.evvato.winallplayer.weather.LiveTodayInfo;
import com.evvato.winallplayer.weather.ServerConfig;
import com.evvato.winallplayer.weather.WeatherCache;
import com.evvato.winallplayer.weather.WeatherData;
import com.evvato.winallplayer.weather.WeatherInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 网络天气信息服务
 * 
 */
public class WeatherUpdater
{
	Context context;
	/**
	 * Maps a weather-condition id to its icon url and name. loadCityTable fills it before
	 * FetchThread starts, and parseResponse reads it for each day entry.
	 */
	Map<String, CityInfo> cityInfos;
	/**
	 * Monitor for FetchThread's backoff wait, so shutdown can wake it early instead of letting it
	 * sleep out retryDelay.
	 */
	Object networkLock = new Object();

	/**
	 * Positions in cities of those with no city code after the first pass; only FetchThread uses
	 * it.
	 */
	List<Integer> pendingIndexes = new ArrayList<Integer>();

	/**
	 * Checked only at the start of a round, so pause lets a round in progress finish and blocks
	 * the next one on pauseLock.
	 */
	boolean paused = false;
	Object pauseLock = new Object();
	/**
	 * Set by stop; start checks it after FetchThread ends, so a stop during the first pass keeps
	 * the Timer from being created.
	 */
	private volatile boolean stopped = false;

	Timer refreshTimer;
	FetchThread fetchThread = new FetchThread();
	ServerConfig config;
	/**
	 * The hex literal becomes the decimal string "1152", sent as the p v attribute of each
	 * request.
	 */
	String protocolVersion = Short.toString((short) 0x0480);
	/**
	 * One WeatherData per configured city, in constructor order; parseResponse writes accepted
	 * data back at the same index it was read from.
	 */
	private WeatherCache cities = new WeatherCache();

	/**
	 * One weather-condition table entry. cityName holds the entry's name attribute, which
	 * parseResponse uses as a day's weather status text.
	 */
	public class CityInfo
	{
		public String iconUrl;
		public String cityName;
	}

	class FetchThread extends Thread
	{
		private void retryRound()
		{
			Log.i("WeatherPlayer", "-------------本轮退避网络通信开始---------------");
			if (paused)
			{
				synchronized (pauseLock)
				{
					try
					{
						pauseLock.wait();
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			for (int i = 0; i < pendingIndexes.size(); i++)
			{
				// Checked per city, so shutdown stops a retry round between requests.
				if (!running)
				{
					return;
				}
				int cityIndex = pendingIndexes.get(i);
				WeatherData w = cities.getWeatherData(cityIndex);
				String params = "<xml>"
								+ "<p v='"
								+ protocolVersion
								+ "'/>"
								+ "<w g='"
								+ config.getAddress()
								+ "' c='"
								+ w.getCityName()
								+ "' dt='"
								+ w.getPreTime()
								+ "' "
								+ "/></xml>";
				InputStream responseStream = HttpPoster.post(config.buildWeatherUrl(), params, "utf-16le");
				parseResponse(responseStream, w, cityIndex);
				if (w.getCityCode() != null)
				{
					// remove(int) removes by position, not by value; stepping i back keeps the
					// element that shifts into slot i from being skipped.
					pendingIndexes.remove(i);
					i--;
				}
			}
			Log.i("WeatherPlayer", "-------------本轮退避网络通信结束," + retryDelay + "秒后开始下一轮通信---------------");
			if (pendingIndexes.size() > 0)
			{
				try
				{
					synchronized (networkLock)
					{
						if (running)
						{
							// shutdown's notify ends this timed wait early. Checking running under
							// the lock keeps a shutdown that came first from being missed.
							networkLock.wait(retryDelay);
						}
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// Backoff grows by 2 seconds per round up to 10, so the waits run 2, 4, 6, 8, 10,
				// 10, ... seconds.
				if (retryDelay < 10 * 1000)
				{
					retryDelay += 2 * 1000;
				}
			} else
			{
				// No pending cities are left, so the thread ends. start is joined on this, and
				// the periodic timer only starts after that.
				running = false;
			}
		}

		/**
		 * Backoff between retry rounds, in milliseconds.
		 */
		int retryDelay = 2 * 1000;
		volatile boolean running = true;

		/**
		 * Clearing running and notifying while holding networkLock means a thread about to wait
		 * either sees running false or is woken.
		 */
		public void shutdown()
		{
			synchronized (networkLock)
			{
				running = false;
				networkLock.notify();
			}
		}

		@Override
		public void run()
		{
			Log.i("WeatherPlayer", "-------------第一轮轮网络通信开始---------------");
			// First pass over every city. It does not check running, so a shutdown here takes
			// effect only after the pass.
			for (int i = 0; i < cities.getSize(); i++)
			{
				WeatherData w = cities.getWeatherData(i);
				String uri = config.buildWeatherUrl();
				String params = "<xml>"
								+ "<p v='"
								+ protocolVersion
								+ "'/>"
								+ "<w g='"
								+ config.getAddress()
								+ "' c='"
								+ w.getCityName()
								+ "' dt='"
								+ w.getPreTime()
								+ "' "
								+ "/></xml>";

				Log.i("WeatherPlayer", "-------------params:" + params + "---------------");
				InputStream responseStream = HttpPoster.post(uri, params, "utf-16le");
				parseResponse(responseStream, w, i);
				if (w.getCityCode() == null)
				{
					pendingIndexes.add(i);
				}
			}
			synchronized (networkLock)
			{
				networkLock.notify();
			}
			Log.i("WeatherPlayer", "-------------第一轮轮网络通信结束---------------");
			while (running)
			{
				retryRound();
			}
		}
	}

	/**
	 * Creates one WeatherData per name, flagged for update and given the configured font color;
	 * duplicate names get separate entries. No network work starts until start.
	 */
	public WeatherUpdater(Context context, List<String> cities, ServerConfig config)
	{
		this.context = context;
		cityInfos = new HashMap<String, CityInfo>();
		this.config = config;
		for (String cn : cities)
		{
			WeatherData temp = new WeatherData();
			temp.setCityName(cn);
			temp.setUpdateFlag(true);
			temp.setFontColor(config.getFontColor());
			this.cities.addWeatherData(temp);
			Log.i("WeatherPlayer", "-------------城市列表:" + cn + "---------------");
		}
	}

	/**
	 * Each pattern takes the label, then the shortest text up to a 。 that is followed by
	 * whitespace, the end, or up to four characters and another 指数：. The last argument is the
	 * label length to strip: 5 for a four-character label plus the full-width colon, 6 or 7 for
	 * longer labels. For example, "穿衣指数：较冷。洗车指数：适宜。" gives dressing "较冷。". Returns null for null
	 * or empty input.
	 */
	private ExponentInfo parseLifeIndexes(String lifestring)
	{
		if (lifestring == null || lifestring.isEmpty())
			return null;

		ExponentInfo index = new ExponentInfo();

		/**
		 * 穿衣指数
		 */
		index.setDressing(extractField("穿衣指数：.+?。(?=\\s|$|.{0,4}指数：)", lifestring, 5));
		/**
		 * 过敏指数
		 */
		index.setAllergy(extractField("过敏指数：.+?。(?=\\s|$|.{0,4}指数：)", lifestring, 5));
		/**
		 * 运动指数
		 */
		index.setSport(extractField("运动指数：.+?。(?=\\s|$|.{0,4}指数：)", lifestring, 5));

		/**
		 * 洗车指数
		 */
		index.setCarWash(extractField("洗车指数：.+?。(?=\\s|$|.{0,4}指数：)", lifestring, 5));

		/**
		 * 晾晒指数
		 */
		index.setDrying(extractField("晾晒指数：.+?。(?=\\s|$|.{0,4}指数：)", lifestring, 5));

		/**
		 * 旅游指数
		 */
		index.setTravel(extractField("旅游指数：.+?。(?=\\s|$|.{0,4}指数：)", lifestring, 5));

		/**
		 * 路况指数
		 */
		index.setRoad(extractField("路况指数：.+?。(?=\\s|$|.{0,4}指数：)", lifestring, 5));

		/**
		 * 舒适度指数
		 */
		index.setComfort(extractField("舒适度指数：.+?。(?=\\s|$|.{0,4}指数：)", lifestring, 6));

		/**
		 * 空气污染指数
		 */
		index.setAirPollution(extractField("空气污染指数：.+?。(?=\\s|$|.{0,4}指数：)", lifestring, 7));

		/**
		 * 紫外线指数
		 */
		index.setUV(extractField("紫外线指数：.+?。(?=\\s|$|.{0,4}指数：)", lifestring, 6));
		return index;
	}

	/**
	 * A null stream leaves w unchanged. A weather dt equal to w's stored time ends parsing at
	 * once, so nothing is updated or cached. A parse exception is logged and keeps what was read
	 * so far. The stream is closed in every case once parsing begins.
	 */
	private WeatherData parseResponse(InputStream responseStream, WeatherData w, int index)
	{
		Log.i("WeatherPlayer", "----------开始解析网络数据-----------");
		if (responseStream == null)
		{
			return w;
		}
		Log.i("WeatherPlayer", "-----------网络数据不为空开始解析----------");
		XmlPullParser xp = Xml.newPullParser();
		try
		{
			List<WeatherInfo> weatherinfos = null;
			xp.setInput(responseStream, "utf-16le");
			int eventType = xp.getEventType();
			weatherinfos = new ArrayList<WeatherInfo>();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG:

					if ("weather".equals(xp.getName()))
					{
						String updateTime = xp.getAttributeValue(null, "dt");
						Log.i("WeatherPlayer", "-------------当前返回时间:" + updateTime + ",上次返回时间" +w.getPreTime() + "---------------");
						// The new dt is stored on w, and later requests send it back as dt.
						if(!updateTime.equals(w.getPreTime()))
						{
							w.setPreTime(updateTime);
							w.setUpdateFlag(true);
						}else{
							Log.i("WeatherPlayer", "-------------返回时间与上次返回时间一致,不做数据更新---------------");
							return w;
						}
					}
					else if ("city".equals(xp.getName()))
					{
						String province = xp.getAttributeValue(null, "prov");
						w.setProvince(province);
						String cityCode = xp.getAttributeValue(null, "code");
						w.setCityCode(cityCode);
						String cityImg = xp.getAttributeValue(null, "img");
						w.setCityImg(cityImg);
						String cityDes = xp.getAttributeValue(null, "description");
						w.setCityDescription(cityDes);
					} else if ("foreacast".equals(xp.getName()))
					{
						String liveTime = xp.getAttributeValue(null, "ut");
						w.setLiveTime(liveTime);
					} else if ("day".equals(xp.getName()))
					{
						WeatherInfo weatherInfo = new WeatherInfo();
						String temperature = xp.getAttributeValue(null, "temperature");
						weatherInfo.setTemperature(temperature);
						String weatherId = xp.getAttributeValue(null, "wsId");
						weatherInfo.setWeatherID(weatherId);
						// An id missing from the loaded table leaves the day's icon and status
						// unset.
						CityInfo ci = cityInfos.get(weatherId);
						if (ci != null)
						{
							weatherInfo.setWeatherIcon(ci.iconUrl);
							weatherInfo.setWeatherStatues(ci.cityName);
						}
						String windPower = xp.getAttributeValue(null, "wind");
						weatherInfo.setWindPower(windPower);
						ExponentInfo exponent = parseLifeIndexes(xp.getAttributeValue(null, "exponent"));
						weatherInfo.setExponent(exponent);
						String wd = xp.getAttributeValue(null, "liveToday");
						LiveTodayInfo ltinfo = parseWeatherDetail(wd);
						weatherInfo.setLiveToday(ltinfo);
						weatherinfos.add(weatherInfo);
					}
					break;
				case XmlPullParser.END_TAG:
					// The day list is attached only at the closing foreacast tag, so a reply that
					// fails earlier keeps w's previous list.
					if ("foreacast".equals(xp.getName()))
					{
						w.setWeatherInfo(weatherinfos);
					}
					break;
				}
				eventType = xp.next();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				responseStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		Log.i("WeatherPlayer", "接收到的网络数据:" + w.toString());
		// Only replies that set a city code are cached and written back into cities.
		if (w.getCityCode() != null)
		{
			cities.saveToCache(w);
			cities.setWeatherData(index, w);
		}
		return w;
	}

	/**
	 * 正则表达式
	 */
	private String extractField(String regEx, String string, int num)
	{
		// Returns the first match with its first num characters dropped, or "暂无" when nothing
		// matches. Callers pass the label length as num, or 0 to keep the whole match.
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(string);
		if (mat.find())
		{
			String s = mat.group();
			// 调用截取字符串的方法
			return s.substring(num);
		}
		return "暂无";
	}

	/**
	 * 解析城市详细天气
	 */
	private LiveTodayInfo parseWeatherDetail(String str)
	{
		// Greedy .+ runs to the last 风 or ; on the line, so "风向/风力：东北风3级" gives "东北风" once the
		// 6-character label is dropped. The numeric patterns keep the whole match, as "12℃" or
		// "3级". Returns null for null or empty input.
		if (str == null || str.isEmpty())
			return null;
		LiveTodayInfo ltinfo = new LiveTodayInfo();
		/**
		 * 实时气温
		 */

		ltinfo.setLiveTemperature(extractField("\\d+℃", str, 0));
		/**
		 * 实时风向
		 */
		ltinfo.setLiveWindDirection(extractField("风向/风力：.+风", str, 6));
		/**
		 * 实时风力
		 */
		ltinfo.setLiveWindPower(extractField("\\d+级", str, 0));
		/**
		 * 实时湿度
		 */
		ltinfo.setLiveHumidity(extractField("\\d+%", str, 0));
		/**
		 * 实时空气质量
		 */
		ltinfo.setLiveAirQuality(extractField("空气质量：.+;", str, 5).replace(";", ""));
		/**
		 * 实时紫外线强度
		 */
		ltinfo.setLiveUVIntensity(extractField("紫外线强度：.+", str, 6));
		return ltinfo;
	}

	// 加载天气状况表
	private void loadCityTable()
	{
		// Maps each ws entry's id to its bimg icon and name; a repeated id replaces the earlier
		// entry. Parse errors are logged and keep the entries read so far.
		XmlResourceParser temp = context.getResources().getXml(XmlResources.weathertable);
		try
		{
			int eventType = temp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("ws".equals(temp.getName()))
					{
						CityInfo dd = new CityInfo();
						String imageurl = temp.getAttributeValue(null, "bimg");
						dd.iconUrl = imageurl;
						String cityName = temp.getAttributeValue(null, "name");
						dd.cityName = cityName;
						cityInfos.put(temp.getAttributeValue(null, "id"), dd);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = temp.next();
			}
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// 获取天气信息
	public String getSummary()
	{
		return cities.pollNextJson();
	}

	// 停止网络更新
	public void stop()
	{
		// stopped is set first, so if start is still waiting in FetchThread's join it will not
		// schedule the Timer afterward.
		stopped = true;
		if (refreshTimer != null)
			refreshTimer.cancel();
		if (fetchThread != null)
		{
			fetchThread.shutdown();
		}
		// Clearing paused and waking every pauseLock waiter lets a round blocked by pause run on
		// to its end.
		paused = false;
		synchronized (pauseLock)
		{
			pauseLock.notifyAll();
		}
	}

	// 暂停网络更新
	public void pause()
	{
		// Only sets the flag and interrupts no thread, so a round already under way completes.
		this.paused = true;
	}

	// 恢复网络更新
	public void resume()
	{
		if (paused == true)
		{
			paused = false;
			// 恢复
			synchronized (pauseLock)
			{
				// notify wakes only one of the threads waiting on pauseLock.
				pauseLock.notify();
			}
		}
	}

	public void start()
	{
		// 新建线程加载城市对应天气信息
		new Thread() {
			@Override
			public void run()
			{
				loadCityTable();
				Thread.State threadstate = fetchThread.getState();
				// A Thread can be started only once. This guard starts the fetch thread only
				// when it has never been started.
				if (threadstate == Thread.State.NEW)
				{
					fetchThread.start();

					try
					{
						// Waits for the first pass and all retries to finish, so the Timer never
						// polls while FetchThread runs.
						fetchThread.join();
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					// 启动定时器
					Log.i("WeatherPlayer", "-------------启动网络通信Timer:刷新时长" + config.getReadTimeout() + "毫秒---------------");
					if (config != null && !stopped)
					{
						refreshTimer = new Timer();
						// The first run is immediate, then it repeats with a fixed delay of
						// getReadTimeout() milliseconds. Timer runs its tasks on one thread, so
						// rounds never overlap.
						refreshTimer.schedule(new TimerTask() {
							@Override
							public void run()
							{
								Log.i("WeatherPlayer", "-------------开始本轮网络通信---------------");
								if (paused)
								{
									synchronized (pauseLock)
									{
										try
										{
											pauseLock.wait();
										} catch (InterruptedException e)
										{
											e.printStackTrace();
										}
									}
								}
								// Each timed round polls every city, so cities still without a
								// code are simply tried again next period.
								for (int i = 0; i < cities.getSize(); i++)
								{
									WeatherData w = cities.getWeatherData(i);
									String uri = config.buildWeatherUrl();
									String params = "<xml>"
													+ "<p v='"
													+ protocolVersion
													+ "'/>"
													+ "<w g='"
													+ config.getAddress()
													+ "' c='"
													+ w.getCityName()
													+ "' dt='"
													+ w.getPreTime()
													+ "' "
													+ "/></xml>";

									InputStream responseStream = HttpPoster.post(uri, params, "utf-16le");

									parseResponse(responseStream, w, i);
								}
								Log.i("WeatherPlayer", "-------------结束本轮网络通信---------------");
							}
						}, 0, config.getReadTimeout());
					}
				}
			};
		}.start();

	}
}
