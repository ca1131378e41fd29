/*
 * Describes one city's weather (city fields, forecast time, a list of per-day WeatherInfo and a
 * font colour) and turns it into the JSON string that WeatherCache hands out and saves. toJson
 * takes one of two paths. With a city code, it builds the JSON from the fields in memory. With no
 * city code, it reads the file that saveToCache wrote for the same city name, which holds earlier
 * toJson output, so both paths return the same escaped form. WeatherCache clears updateFlag when
 * this entry's JSON is polled.
 */
package com.evvato.winallplayer.weather;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherData {
	/**
	 * 城市标识
	 */
	private String cityName; 
	/**
	 * 直播的时间
	 */
	private String liveTime;
	/**
	 * 上一次请求的时间
	 */
	private String preTime="1971-01-01 00:00:00";
	/**
	 * 省
	 */
	private String province;
	/**
	 * 城市代码
	 */
	private String cityCode;
	/**
	 * 城市图片
	 */
	private String cityImg;
	/**
	 * 城市描述
	 */
	private String cityDescription;
	
	private List<WeatherInfo> weatherInfo;
	/**
	 * 是否需要更新
	 */
	private boolean updateFlag=false;
	/**
	 * 字体颜色
	 */
	private String fontColor="#000000";
	
	
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public void setWeatherInfo(List<WeatherInfo> weatherInfo) {
		this.weatherInfo = weatherInfo;
	}
	public void setUpdateFlag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}
	public String getCityDescription() {
		// Double quotes become single quotes, so He said "hi" is returned as He said 'hi'; toJson
		// then escapes those single quotes again.
		return cityDescription.replace("\"", "'");
	}
	public void setCityDescription(String cityDescription) {
		this.cityDescription = cityDescription;
	}
	public String getCityImg() {
		return cityImg;
	}
	public void setCityImg(String cityImg) {
		this.cityImg = cityImg;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public String toJson() throws JSONException{
		// With no city code, the JSON comes from the cache file for cityName instead of the
		// fields. The file's lines are joined without line breaks, and a missing or empty file
		// gives null.
		if(this.cityCode==null){
			String path=Environment.getExternalStorageDirectory()+File.separator+"meltevan"+File.separator+"weather"+File.separator+"cache"+File.separator+getCityName()+".xml";
			File file=new File(path);
			if(file.exists()){
				FileInputStream fis=null;
				try {
					StringBuilder sb=new StringBuilder();
					fis=new FileInputStream(file);
					BufferedReader br=new BufferedReader(new InputStreamReader(fis));
					String line;
					try {
						while ((line=br.readLine())!=null) {
							sb.append(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					String json=sb.toString();
					if(!json.isEmpty()){
						return json;
					}
					return null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally{
					if(fis!=null){
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}else{
				return null;
			}
		}else{
			// With no day list there is nothing to build, so null is returned and WeatherCache's
			// rotation skips this entry.
			if(weatherInfo==null){
				return null;
			}
			JSONArray day=new JSONArray();
			// Builds one JSON object per day, in list order. A missing liveToday or exponent still
			// yields an empty object under its key, so every day has the same set of keys.
			for (WeatherInfo weatherInfo : weatherInfo) {
				JSONObject w=new JSONObject();
				w.put("temperature", weatherInfo.getTemperature());
				w.put("ws", weatherInfo.getWeatherStatues());
				w.put("wind", weatherInfo.getWindPower());
				w.put("img", weatherInfo.getWeatherIcon());
				JSONObject liveToday=new JSONObject();
				LiveTodayInfo liveTodayInfo=weatherInfo.getLiveToday();
				if(liveTodayInfo!=null){
					liveToday.put("liveTemperature", liveTodayInfo.getLiveTemperature());
					liveToday.put("liveWindDirection", liveTodayInfo.getLiveWindDirection());
					liveToday.put("liveWindPower", liveTodayInfo.getLiveWindPower());
					liveToday.put("liveHumidity", liveTodayInfo.getLiveHumidity());
					liveToday.put("liveAirQuality", liveTodayInfo.getLiveAirQuality());
					liveToday.put("liveUVIntensity", liveTodayInfo.getLiveUVIntensity());
				}
				w.put("liveToday", liveToday);
				JSONObject exponentObject=new JSONObject();
				ExponentInfo exp=weatherInfo.getExponent();
				if(exp!=null){
					exponentObject.put("dressing", exp.getDressing());
					exponentObject.put("allergy", exp.getAllergy());
					exponentObject.put("sport", exp.getSport());
					exponentObject.put("carWash", exp.getCarWash());
					exponentObject.put("drying", exp.getDrying());
					exponentObject.put("travel", exp.getTravel());
					exponentObject.put("road", exp.getRoad());
					exponentObject.put("comfort", exp.getComfort());
					exponentObject.put("airPollution", exp.getAirPollution());
					exponentObject.put("UV", exp.getUV());
				}
				w.put("exponent", exponentObject);
				day.put(w);
			}
			JSONObject forecast=new JSONObject();
			forecast.put("ut", getLiveTime());
			forecast.put("day", day);
			JSONObject city=new JSONObject();
			// JSONObject.put with a null value removes the mapping, so an unset province, image or
			// live time simply leaves its key out.
			city.put("prov", getProvince());
			city.put("name", getCityName());
			city.put("code", getCityCode());
			city.put("img", getCityImg());
			city.put("description", getCityDescription());
			JSONObject weatherinfo=new JSONObject();
			weatherinfo.put("city", city);
			// The key "foreacast" is written exactly as spelled here, and changing any key changes
			// the text that every consumer of this JSON receives.
			weatherinfo.put("foreacast", forecast);
			JSONObject setting=new JSONObject();
			setting.put("fontcolor", this.fontColor);
			weatherinfo.put("setting", setting);
			JSONObject json=new JSONObject();
			json.put("weatherinfo", weatherinfo);
			// The replaces double the backslash of each escaped \r and \n and put a backslash
			// before each single quote. So a line break serialised as \n becomes \\n, and it's
			// becomes it\'s.
			return json.toString().replace("\\r", "\\\\r").replace("\\n", "\\\\n").replace("'", "\\'");
		}
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	public String getLiveTime() {
		return liveTime;
	}
	public void setLiveTime(String liveTime) {
		this.liveTime = liveTime;
	}
	public String getPreTime() {
		return preTime;
	}
	public void setPreTime(String preTime) {
		this.preTime = preTime;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	@Override
	public String toString() {
		return "WeatherData [cityName=" + cityName + ", preTime=" + preTime
				+ ", province=" + province + ", cityCode=" + cityCode
				+ ", cityImg=" + cityImg + ", cityDescription="
				+ cityDescription + ", weatherInfo=" + weatherInfo
				+ ", UpdateFlag=" + updateFlag + ", liveTime=" + liveTime + "]";
	}
}
