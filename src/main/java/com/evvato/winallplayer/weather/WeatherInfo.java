/*
 * Holds one day's forecast: temperature, weather status text, icon, wind power and a weather ID,
 * plus optional live readings and lifestyle indexes. WeatherData.toJson reads every value except
 * the weather ID, which has no getter and appears only in toString.
 */
package com.evvato.winallplayer.weather;

public class WeatherInfo {
	/**
	 * 具体日期温度
	 */
	private String temperature;
	/**
	 * 天气ID
	 */
	private String weatherID;
	/**
	 * 天气对象
	 * 晴、阴、大雨
	 */
	private String weatherStatues;
	/**
	 * 天气图标
	 */
	private String weatherIcon;
	/**
	 * 风力
	 * 微风、2~3级、4~6级
	 */
	private String windPower;
	/**
	 * 当日实况天气
	 */
	private LiveTodayInfo liveToday;
	/**
	 * 多种指数
	 */
	private ExponentInfo exponent;
	
	/**
	 * Unlike the other two value classes, no field here has a default. An unset temperature,
	 * status, icon or wind reaches toJson as null, and a null liveToday or exponent becomes an
	 * empty object there.
	 */
	public ExponentInfo getExponent() {
		return exponent;
	}
	public void setExponent(ExponentInfo exponent) {
		this.exponent = exponent;
	}
	public void setLiveToday(LiveTodayInfo liveToday) {
		this.liveToday = liveToday;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public LiveTodayInfo getLiveToday() {
		return liveToday;
	}
	public void setWeatherID(String weatherID) {
		this.weatherID = weatherID;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setWeatherIcon(String weatherIcon) {
		this.weatherIcon = weatherIcon;
	}
	public String getWeatherIcon() {
		return weatherIcon;
	}
	public void setWeatherStatues(String weatherStatues) {
		this.weatherStatues = weatherStatues;
	}
	public String getWeatherStatues() {
		return weatherStatues;
	}
	public void setWindPower(String windPower) {
		this.windPower = windPower;
	}
	public String getWindPower() {
		return windPower;
	}
	@Override
	public String toString() {
		return "WeatherInfo [temperature=" + temperature + ", weatherID="
				+ weatherID + ", weatherStatues=" + weatherStatues
				+ ", weatherIcon=" + weatherIcon + ", windPower=" + windPower
				+ ", liveToday=" + liveToday + ", exponent=" + exponent + "]";
	}
}
