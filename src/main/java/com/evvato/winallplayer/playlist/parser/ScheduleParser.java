/*
 * Reads a GBK-encoded XML schedule into a Layout2, whose attributes come from the TL element.
 * Every T element becomes a Template in one list, and the Days block becomes a list of Zone
 * objects. load checks the path and opens the file, and parse walks the events. When parse meets
 * Days it passes the parser to parseDays, which consumes everything up to the closing Days tag
 * before the main loop continues. Templates are attached at the closing TL tag, where parsing
 * stops.
 */
package com.evvato.winallplayer.playlist.parser;

import com.io.util.HexUtils;
import com.io.util.XmlFileChecker;
import com.evvato.winallplayer.model.Layout2;
import com.evvato.winallplayer.model.Template;
import com.evvato.winallplayer.model.Zone;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析登记计划
 *
 */
public class ScheduleParser {
    /**
     * Returns null if XmlFileChecker rejects the path, and also if opening or parsing throws,
     * since the exception is only printed.
     */
    public static Layout2 load(String path) {
        if (!XmlFileChecker.isXmlFile(path)) {
            return null;
        }
        File file = new File(path);
        Layout2 schedule = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            schedule = parse(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return schedule;
    }

    /**
     * Returns the Layout2 built from the TL element, or null if there is no TL element or any step
     * throws.
     */
    public static Layout2 parse(InputStream inputStream){
        try {
            XmlPullParser xmlPullParser = null;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "GBK");
            int eventType = xmlPullParser.getEventType();
            Layout2 layout = null;
            // The list is created before the loop, so T elements count whether they come before,
            // inside or after TL, as long as they are read before the closing TL tag returns.
            ArrayList<Template> templates = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("T".equals(xmlPullParser.getName())) {
                            Template zone = new Template();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applyMediaItemAttribute(zone, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                            templates.add(zone);
                        } else if ("TL".equals(xmlPullParser.getName())) {
                            layout = new Layout2();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applyTimelineAttribute(layout, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                        } else if ("Days".equals(xmlPullParser.getName())) {
                            // parseDays leaves the parser on the closing Days tag, so the next
                            // call to next() here resumes after the whole Days block. The layout
                            // must already exist, which means TL has to open before Days.
                            parseDays(layout, xmlPullParser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Returns at the first closing TL tag, and anything after it is never
                        // read.
                        if ("TL".equals(xmlPullParser.getName())) {
                            layout.setTemplates(templates);
                            return layout;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // This is reached only when no closing TL tag was seen, and templates are attached
            // only if a TL start tag created the layout.
            if(layout!=null) {
                layout.setTemplates(templates);
            }
            return layout;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "c" is parsed as decimal with Integer.parseInt, so non-numeric text throws and parse returns
     * null.
     */
    private static void applyTimeSpanAttribute(Zone tz,String name,String value){
        if("s".equals(name)){
            tz.setName(value);
        } else if("c".equals(name)){
            tz.setIndex(Integer.parseInt(value));
        }
    }

    private static void applyMediaItemAttribute(Template template,String name, String value){
        if("name".equals(name)){
            template.setName(value);
        } else if("path".equals(name)){
            template.setPath(value);
        } else if("len".equals(name)){
            template.setLen(HexUtils.parseLong(value));
        } else if("ttimes".equals(name)){
            template.setTotalTimes(HexUtils.parseInt(value));
        } else if("etimes".equals(name)){
            template.setEveryTimes(HexUtils.parseInt(value));
        } else if("btime".equals(name)){
            template.setBeginTime(HexUtils.parseLong(value));
        } else if("istiming".equals(name)){
            // Only the integer 1 sets timing on. For example, "1" gives true while "0" or "2"
            // gives false, and non-numeric text throws and fails the whole parse.
            int istim = Integer.parseInt(value);
            if(istim == 1){
				template.setIstiming(true);
			}else{
				template.setIstiming(false);
			}
		} else if("timing".equals(name)){
			template.setTiming(Integer.parseInt(value));
        }
    }

    /**
     * The boolean attributes must be exactly "1". Values such as "true" or " 1" give false, and
     * the integer attributes are parsed as decimal.
     */
    private static void applyTimelineAttribute(Layout2 layout,String name, String value) {
        if ("transparent".equals(name)) {
            layout.setFlag("1".equals(value));
        } else if ("spoteffect".equals(name)) {
            layout.setLayoutId(Integer.parseInt(value));
        } else if ("repeatifspot".equals(name)) {
            layout.setVisible("1".equals(value));
        } else if ("RT".equals(name)) {
            layout.setCount(Integer.parseInt(value));
        }
    }

    // Reads "t" entries until the Days end tag and stores them on the layout.
    private static void parseDays(Layout2 layout, XmlPullParser parser) throws IOException, XmlPullParserException {
        // A new list is built on each call, so a second Days block replaces the zones from the
        // first rather than adding to them.
        ArrayList<Zone> timeZones = new ArrayList<>();
        String aimString;
        int eventType = parser.next();
        // Calls next() before the loop so the Days start tag itself is not checked. The loop ends
        // only at the matching closing tag.
        while (!(XmlPullParser.END_TAG == eventType && "Days".equals(parser.getName()))) {
            aimString = parser.getName();
            // getName returns null for text events, and "t".equals handles that. Tag names are
            // case-sensitive, so a "t" here becomes a Zone, while "T" in the main loop becomes a
            // Template.
            if (XmlPullParser.START_TAG == eventType && "t".equals(aimString)) {
                Zone zone = new Zone();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    applyTimeSpanAttribute(zone, parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                timeZones.add(zone);
            }
            eventType = parser.next();
        }
        layout.setZones(timeZones);
    }
}
