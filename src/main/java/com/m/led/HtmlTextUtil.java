package com.m.led;

import android.text.Html;

/**
 * 把节目单里的 HTML 文字转为 LED 屏显示的纯文本。
 */
public class HtmlTextUtil {

	public static String html2Text(String html) {
		return Html.fromHtml(html).toString().trim();
	}
}
