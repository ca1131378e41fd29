/*
 * Holds the details of one launchable app: its platform type, package and main activity class
 * names, and button image path, plus an install path and an extra parameter that appear in
 * toString.
 */
package com.evvato.winallplayer.icsplayer.plugin.testplugin.model;

/**测试用假数据
 * 应用信息
 */
public class AppInfo {
	
    /**
	 * 平台类型
	 */
	int PlatformType;

	/**
	 * 应用安装包地址
	 */
	String AppPath;

	/**
	 * 应用的按钮图片路径
	 */
	String BtnImgPath;
	
	 /**
		 * 包名
		 */
	String packName;
	/**
	 * 主activity类名
	 */
	String className;
	
	String expandParam;//扩展参数预留

	public String getBtnImgPath() {
		return BtnImgPath;
	}
	
	public void setPlatformType(int platformType) {
		this.PlatformType = platformType;
	}
	public void setBtnImgPath(String BtnImgPath) {
		this.BtnImgPath = BtnImgPath;
	}
    public String getClassName() {
        return className;
    }
    public void setClassName(String className) {
        this.className = className;
    }
    
    public String getPackName() {
        return packName;
    }
    public void setPackName(String packName) {
        this.packName = packName;
    }

	/**
	 * TestPlugin sets up its click action only when this returns 1.
	 */
	public int getPlatformType() {
		return PlatformType;
	}

	@Override
	public String toString() {
		// Null fields are printed as the word null by string concatenation.
		return "AppInfo [PlatformType=" + PlatformType + ", AppPath=" + AppPath
				+ ", BtnImgPath=" + BtnImgPath + ", packName=" + packName
				+ ", className=" + className + ", expandParam="
				+ expandParam + "]";
	}
}
