package com.app.res;

import com.example.playdispatch.R;

/**
 * 描述：xml 资源 id（res/xml）
 */
public final class XmlResources {
	// 天气状况表：<ws id name bimg/>
	public static final int weathertable = R.xml.weathertable;
}
