/*
 * Pull-parses exchange-rate XML into a list of ExchangeRate, one per ER element, copying the text
 * of each known child element into a setter. The list is created at START_DOCUMENT and returned
 * after the loop. On any exception the loop stops, and the items added so far are returned.
 * Elements not listed here are passed over without effect.
 */
package com.meltevan.playcore.player.exchangerate.utils2;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.meltevan.playcore.player.exchangerate.model.ExchangeRate;

public class XmlRateParser {
	private static String TAG = "XMLUitls";

	/**
	 * @param inputStream
	 *            输入流
	 * @param charsetName
	 *            编码格式,utf-8
	 * @return 货币信息列表
	 */
	public static List<ExchangeRate> parseExchangeRates(InputStream inputStream,
			String charsetName) {
		Log.i(TAG, "---pareInputStream-------");
		List<ExchangeRate> infoList = null;
		ExchangeRate info = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, charsetName);
			int eventType = xmlParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					infoList = new ArrayList<ExchangeRate>();
					break;

				case XmlPullParser.START_TAG:
					String name = xmlParser.getName();
					if ("Exchange_Rate".equals(name)) {
						xmlParser.getAttributeValue(null, "dt");

						SimpleDateFormat dfNow = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date2 = new Date();
						dfNow.format(date2);
					}  else if ("Remark".equals(name)) {

					} else if ("ER".equals(name)) {
						// A new object starts at each ER start tag. A known child tag outside any
						// ER finds info null, throws, and ends parsing.
						info = new ExchangeRate();
					} else if ("Name".equals(name)) {
						// nextText reads the element's text and leaves the parser on that
						// element's end tag, which the next() below then steps past.
						info.setSpotSellingRate(xmlParser.nextText());
					} else if ("BuyingRate".equals(name)) {
						info.setSpotBuyingRate(xmlParser.nextText());
					} else if ("BuyingPrice".equals(name)) {
						info.setCurrencyName(xmlParser.nextText());
					} else if ("SellingRate".equals(name)) {
						info.setDiscountRate(xmlParser.nextText());
					} else if ("SellingPrice".equals(name)) {
						info.setCashSellingPrice(xmlParser.nextText());
					} else if ("DiscountRate".equals(name)) {
						info.setCashBuyingPrice(xmlParser.nextText());
					} else if ("PublishTime".equals(name)) {
						info.setPublishTime(xmlParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// An object is added only at its ER end tag, so an ER that is never closed
					// does not reach the list.
					if ("ER".equals(xmlParser.getName())) {
						infoList.add(info);
						info = null;
					}
					break;
				}
				eventType = xmlParser.next();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "-------infoList.size()-----------" + infoList.size());
		return infoList;

	}
}
