/*
 * Holds the current day's live readings (temperature, wind direction, wind power, humidity, air
 * quality and UV intensity), all as strings. WeatherData.toJson copies each getter into a
 * "liveToday" object under a key equal to the field name. When a WeatherInfo has no LiveTodayInfo,
 * toJson writes an empty object instead.
 */
package com.evvato.winallplayer.weather;

public class LiveTodayInfo {
	/**
	 * 当日实况温度
	 */
	private String liveTemperature="暂无";
	/**
	 * 当日实况风向
	 */
	private String liveWindDirection="暂无";
	/**
	 * 当日实况风力
	 */
	private String liveWindPower="暂无";
	/**
	 * 当日实况湿度
	 */
	private String liveHumidity="暂无";
	/**
	 * 当日实况空气质量
	 */
	private String liveAirQuality="暂无";
	/**
	 * 当日实况紫外线强度
	 */
	private String liveUVIntensity="暂无";
	public String getLiveAirQuality() {
		return liveAirQuality;
	}
	public void setLiveAirQuality(String liveAirQuality) {
		this.liveAirQuality = liveAirQuality;
	}
	public String getLiveHumidity() {
		return liveHumidity;
	}
	public void setLiveHumidity(String liveHumidity) {
		this.liveHumidity = liveHumidity;
	}
	public String getLiveTemperature() {
		return liveTemperature;
	}
	public void setLiveTemperature(String liveTemperature) {
		this.liveTemperature = liveTemperature;
	}
	public String getLiveUVIntensity() {
		return liveUVIntensity;
	}
	public void setLiveUVIntensity(String liveUVIntensity) {
		this.liveUVIntensity = liveUVIntensity;
	}
	public String getLiveWindDirection() {
		return liveWindDirection;
	}
	public void setLiveWindDirection(String liveWindDirection) {
		this.liveWindDirection = liveWindDirection;
	}
	public String getLiveWindPower() {
		return liveWindPower;
	}
	public void setLiveWindPower(String liveWindPower) {
		this.liveWindPower = liveWindPower;
	}
	@Override
	public String toString() {
		return "LiveToday [liveTemperature=" + liveTemperature
				+ ", liveWindDirection=" + liveWindDirection
				+ ", liveWindPower=" + liveWindPower + ", liveHumidity="
				+ liveHumidity + ", liveAirQuality=" + liveAirQuality
				+ ", liveUVIntensity=" + liveUVIntensity + "]";
	}
}
