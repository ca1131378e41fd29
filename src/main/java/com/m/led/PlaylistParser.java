/*
 * Reads a GBK-encoded XML file with a pull parser and fills one LedPlaylist from the attributes of
 * P elements. With several P elements, each later one overwrites the earlier values. Parse and IO
 * errors return null, and the stream is closed in finally on every exit.
 */
package com.m.led;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlaylistParser {

	public static LedPlaylist parse(String xmlPath) throws FileNotFoundException {

		FileInputStream is = new FileInputStream(xmlPath);
		LedPlaylist playlist = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "gbk");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The playlist is created at START_DOCUMENT, before any tag event can use it.
					playlist = new LedPlaylist();
					break;

				case XmlPullParser.START_TAG:
					if (parser.getName().equals("P")) {
						playlist.setHtmlText(parser.getAttributeValue(null, "HtmlText"));
						// A missing or non-numeric attribute makes parseInt throw
						// NumberFormatException, which is not caught here and propagates out of
						// parse.
						playlist.setRepeatType(Integer.parseInt(parser.getAttributeValue(null, "LedRepeatType")));
						playlist.setScrollEffect(Integer.parseInt(parser.getAttributeValue(null, "LedScrollEffect")));
						playlist.setScrollSpeed(Integer.parseInt(parser.getAttributeValue(null, "LedScrollSpeed")));
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			// Returns an empty playlist (null text) when no P element exists; prepare then rejects
			// it.
			return playlist;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
