/*
 * Fetches RSS items from a server in the background and hands them to a listener. startFetch runs
 * fetchItems on a new thread. fetchItems posts a small XML request built from the settings and the
 * last known data time, reads the UTF-16LE reply into a string, and parses it with a pull parser
 * into RssItem objects. The dt attribute of the reply's rss element replaces the stored data time,
 * so the next request carries it. The listener is called on the worker thread, and only when at
 * least one item was parsed.
 */
package com.evvato.winallplayer.icsplayer.plugin.rssplugin.service;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.evvato.winallplayer.icsplayer.plugin.rssplugin.model.RssItem;
import com.evvato.winallplayer.icsplayer.plugin.rssplugin.model.RssSettingInfo;
import com.evvato.winallplayer.http.HttpPoster;

public class RssLoader {

    /**
     * May be null. In that case fetchItems parses the reply but hands the items to no one.
     */
    private OnRssLoadedListener listener;
    /**
     * Sent as the dt attribute of each request. parseItems overwrites it with the dt value of the
     * reply, so every fetch after the first reports the server's latest time.
     */
    private String dataTime = "1971-01-01 00:00:00";
    private RssSettingInfo settings;

    /**
     * The settings object is kept by reference and read again at each fetch, so later setter calls
     * on it change the next request.
     */
    public RssLoader(RssSettingInfo settings, String libArg) {
        this.settings = settings;
    }

    /**
     * Joins the lines with no separator, so line breaks in the reply are dropped. Returns null for
     * a null stream or on any read error. The stream is closed in every case.
     */
    private String readStream(InputStream in, String encoding) {
        try {
            if (in == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in, encoding));
            StringBuffer sb = new StringBuffer();
            String line = new String("");
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null stream and an empty list when the reply has no item. If parsing
     * throws, it returns the items completed before the error.
     */
    private List<RssItem> parseItems(InputStream in, String encoding) {
        Log.i("RSSPlayer", "----------开始解析网络数据-----------");
        RssItem rssItem = null;
        List<RssItem> items = null;
        if (in != null) {
            Log.i("RSSPlayer", "-----------网络数据不为空开始解析----------");
        } else {
            return items;
        }
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

        try {
            parser.setInput(in, encoding); // 设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            items = new ArrayList<RssItem>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // A dt attribute on the rss element updates dataTime; when the attribute
                        // is missing, the old value is kept.
                        if ("rss".equals(parser.getName())) {
                            String time = parser.getAttributeValue(null, "dt");
                            if (time != null) {
                                dataTime = time;
                            }
                        } else if ("generator".equals(parser.getName())) {
                            // nextText consumes the generator text so it is not read as item data.
                            parser.nextText();
                        } else if ("item".equals(parser.getName())) {
                            rssItem = new RssItem();
                        } else if (rssItem != null) {
                            if ("title".equals(parser.getName())) {
                                rssItem.setTitle(parser.nextText());
                            } else if ("link".equals(parser.getName())) {
                                rssItem.setLink(parser.nextText());
                            } else if ("author".equals(parser.getName())) {
                                rssItem.setAuthor(parser.nextText());
                            } else if ("pubDate".equals(parser.getName())) {
                                rssItem.setPubDate(parser.nextText());
                            } else if ("description".equals(parser.getName())) {
                                rssItem.setDescription(parser.nextText());
                            }

                        } else {
                            // Consumes a title that appears before any item, such as the channel
                            // title.
                            if ("title".equals(parser.getName())) {
                                parser.nextText();
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // An item is added only at its end tag, after all its child tags have been
                        // applied.
                        if ("item".equals(parser.getName())) {
                            items.add(rssItem);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;

    }

    /**
     * Posts the request, then parses the reply. The listener is called only for a non-empty list.
     */
    private boolean fetchItems() {
        String url = settings.getRssUrl();
        Log.i("url=", "------------" + url);
        // With protocol 1, group g and the default time, this gives <xml><p v='1'/><rss g='g'
        // dt='1971-01-01 00:00:00' /></xml>. Each value is escaped so a quote inside it cannot end
        // the attribute.
        String xml = "<xml><p v=\'" + escapeAttribute(settings.getProtocolNo()) + "\'/><rss g=\'" + escapeAttribute(settings.getGroupId()) + "\' dt=\'" + escapeAttribute(dataTime) + "\' /></xml>";
        InputStream is = HttpPoster.post(url, xml, "utf-16le");
        String method_result = readStream(is, "utf-16le");

        if (method_result != null && !method_result.isEmpty()) {
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // encoding given to the parser.
            List<RssItem> rssItems = parseItems(new ByteArrayInputStream(method_result.getBytes()), "utf-8");

            if (rssItems != null && rssItems.size() > 0) {
                if (listener != null) {
                    listener.onLoaded(rssItems);
                }
                Log.i("doConnected", "---------------");
                return true;
            }
        }
        return true;
    }

    /**
     * Escapes the five XML special characters; for example, a'b&c becomes a&apos;b&amp;c.
     * String.valueOf turns null into "null".
     */
    private static String escapeAttribute(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Each call starts a separate thread with no guard, so calls that overlap run fetches side by
     * side and share dataTime.
     */
    public void startFetch() {
        new Thread() {
            @Override
            public void run() {
                fetchItems();
            }
        }.start();
    }


    public void setListener(OnRssLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * 获取到结果后的回调函数
     */
    public static interface OnRssLoadedListener {
        /**
         * Receives a list with at least one item, on the fetch thread rather than the UI thread.
         */
        void onLoaded(List<RssItem> rssItems);
    }

}
