/*
 * Holds one forecast day's ten lifestyle index texts (dressing, allergy, sport, car wash, drying,
 * travel, road, comfort, air pollution and UV) as plain strings with getters and setters.
 * WeatherData.toJson reads every getter and writes each value under its own key in the "exponent"
 * JSON object. A field that was never set therefore still appears there with its default text.
 */
package com.evvato.winallplayer.weather;

public class ExponentInfo {
	/**
	 * 穿衣指数
	 */
	private String dressing="暂无";  
	/**
	 * 过敏指数
	 */
	private String allergy="暂无";
	/**
	 * 运动指数
	 */
	private String sport="暂无";
	/**
	 * 洗车指数
	 */
	private String carWash="暂无";
	/**
	 * 晾晒指数
	 */
	private String drying="暂无";
	/**
	 * 旅游指数
	 */
	private String travel="暂无";
	/**
	 * 路况指数
	 */
	private String road="暂无";
	/**
	 * 舒适度指数
	 */
	private String comfort="暂无";
	/**
	 * 空气污染指数
	 */
	private String airPollution="暂无";
	/**
	 * 紫外线指数
	 */
	private String uv="暂无";
	public String getAirPollution() {
		return airPollution;
	}
	public void setAirPollution(String airPollution) {
		this.airPollution = airPollution;
	}
	public String getAllergy() {
		return allergy;
	}
	public void setAllergy(String allergy) {
		this.allergy = allergy;
	}
	public String getCarWash() {
		return carWash;
	}
	public void setCarWash(String carWash) {
		this.carWash = carWash;
	}
	public String getComfort() {
		return comfort;
	}
	public void setComfort(String comfort) {
		this.comfort = comfort;
	}
	public String getDressing() {
		return dressing;
	}
	public void setDressing(String dressing) {
		this.dressing = dressing;
	}
	public String getDrying() {
		return drying;
	}
	public void setDrying(String drying) {
		this.drying = drying;
	}
	public String getRoad() {
		return road;
	}
	public void setRoad(String road) {
		this.road = road;
	}
	public String getSport() {
		return sport;
	}
	public void setSport(String sport) {
		this.sport = sport;
	}
	public String getTravel() {
		return travel;
	}
	public void setTravel(String travel) {
		this.travel = travel;
	}
	/**
	 * This accessor pair is spelled with UV in capitals, and toJson writes the value under the key
	 * "UV".
	 */
	public String getUV() {
		return uv;
	}
	public void setUV(String uV) {
		uv = uV;
	}
	@Override
	public String toString() {
		return "Exponent [dressing=" + dressing + ", allergy=" + allergy
				+ ", sport=" + sport + ", carWash=" + carWash + ", drying="
				+ drying + ", travel=" + travel + ", road=" + road
				+ ", comfort=" + comfort + ", airPollution=" + airPollution
				+ ", UV=" + uv + "]";
	}
}
