/*
 * Holds the settings for fetching weather: host, port, address, two timeouts kept in seconds, a
 * template file name and a font colour. It is Cloneable, so a configuration can be copied with
 * clone().
 */
package com.evvato.winallplayer.weather;

public class ServerConfig implements Cloneable{
	private String address;
	private String host;
	private String port;
	private int timeout=8;
	private int readTimeout=30;
	private String template="defaultTemplate.html";
	private String fontColor="#000000";
	
	/**
	 * Timeouts are stored in seconds and returned in milliseconds, so the defaults of 8 and 30
	 * come back as 8000 and 30000.
	 */
	public int getTimeout() {
		return timeout*1000;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	//占位，不做处理
	public void setPlaceholder(int placeholder) {
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getFontColor() {
		return fontColor;
	}
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	public void setHost(String host) {
		this.host = host;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies each field, and all of them are ints or immutable Strings, so
		// changing the copy leaves the original unchanged.
		return super.clone();
	}
	public String getAddress() {
		return address;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public int getReadTimeout() {
		return readTimeout*1000;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public String getTemplate() {
		return template;
	}
	//拼装天气访问地址
	public String buildWeatherUrl(){
		// Only host and port go into the URL; address plays no part here.
		return "http://"+this.host+":"+this.port+"/getweather/";
	}
}
