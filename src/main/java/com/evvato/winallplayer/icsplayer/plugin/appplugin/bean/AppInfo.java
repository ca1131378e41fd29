/*
 * Holds the launch settings that AppPlugin.setArguments parses: platform type, app path, button
 * image path, package name, activity class name and an extra parameter. Only the button image
 * path, package name, class name and platform type have getters; the app path and extra parameter
 * are written and then appear only in toString, which is used for logging.
 */
package com.evvato.winallplayer.icsplayer.plugin.appplugin.bean;

public class AppInfo {
	
	/**
	 * Stays 0 until setPlatformType is called. AppPlugin treats only the value 1 as active.
	 */
	int platformType;
	String appPath;
	String btnImgPath;
	String packName;
	String className;
	String expandParam;
	
	public String getBtnImgPath() {
		return btnImgPath;
	}
	public void setPlatformType(int PlatformType) {
		this.platformType = PlatformType;
	}
	public void setAppPath(String AppPath) {
		this.appPath = AppPath;
	}
	public String getClassName() {
		return className;
	}
	public void setBtnImgPath(String BtnImgPath) {
		this.btnImgPath = BtnImgPath;
	}
	public String getPackName() {
		return packName;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public int getPlatformType() {
		return platformType;
	}
	public void setExpandParam(String ExpandParam) {
		this.expandParam = ExpandParam;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}
	@Override
	public String toString() {
		return "AppInfo [PlatformType=" + platformType + ", AppPath="
				+ appPath + ", BtnImgPath=" + btnImgPath + ", packName="
				+ packName + ", className=" + className + ", expandParam="
				+ expandParam + "]";
	}
	
	
}
