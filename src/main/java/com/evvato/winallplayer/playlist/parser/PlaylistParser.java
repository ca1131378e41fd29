/*
 * Reads a GBK-encoded XML playlist into a Schedule by walking pull-parser events and building
 * objects as tags appear. load checks the path and opens the file, then hands the stream to parse;
 * either one returns null when something fails. TPL, ITPL, DTPL and BTPL each open a Segment and a
 * fresh media list, and Z elements go into whichever list is current. G, P and D go into lists
 * that only TPL creates. Closing tags attach the collected lists, and a closing Day tag publishes
 * the four segments and stops reading. The private apply helpers map short attribute names onto
 * setters and ignore names they do not know.
 */
package com.evvato.winallplayer.playlist.parser;

import com.io.util.HexUtils;
import com.io.util.XmlFileChecker;
import com.evvato.winallplayer.model.Callback;
import com.evvato.winallplayer.model.Group;
import com.evvato.winallplayer.model.Media2;
import com.evvato.winallplayer.model.Program;
import com.evvato.winallplayer.model.Schedule;
import com.evvato.winallplayer.model.Segment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析登记计划
 *
 */
public class PlaylistParser {
    /**
     * Returns null without opening anything when XmlFileChecker rejects the path. Otherwise the
     * result is whatever parse returns, or null if opening the file throws, because playlist keeps
     * its initial null and the exception is only printed.
     */
    public static Schedule load(String path) {
        if (!XmlFileChecker.isXmlFile(path)) {
            return null;
        }
        File file = new File(path);
        Schedule playlist = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            playlist = parse(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return playlist;
    }

    /**
     * Makes a single forward pass over the events, so the stream is read at most once. Results are
     * stored on the Schedule only at closing tags or at the end of the document, and null comes
     * back if any step throws.
     */
    public static Schedule parse(InputStream inputStream) {
        try {
            XmlPullParser xmlPullParser = null;
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xmlPullParser = factory.newPullParser();
            // The stream is decoded as GBK whatever encoding the XML declaration names.
            xmlPullParser.setInput(inputStream, "GBK");
            int eventType = xmlPullParser.getEventType();
            Schedule schedule = null;
            Segment tpl = null;
            Segment itpl = null;
            Segment dtpl = null;
            Segment btpl = null;
            // items is one shared slot, replaced by each of the four segment start tags, so every
            // Z element joins the list of the segment opened most recently.
            ArrayList<Media2> items = null;
            List<Group> zones = null;
            List<Program> programs = null;
            List<Callback> callbacks = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The Schedule is created only here, and the closing-tag branches below
                        // write into it.
                        schedule = new Schedule();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("TPL".equals(xmlPullParser.getName())) {
                            // A TPL start tag resets all four lists, so G, P and D elements read
                            // before a second TPL would be dropped from the result.
                            tpl = new Segment();
                            items = new ArrayList<>();
                            zones = new ArrayList<>();
                            programs = new ArrayList<>();
                            callbacks = new ArrayList<>();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applySegmentAttribute(tpl, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                        } else if ("ITPL".equals(xmlPullParser.getName())) {
                            // ITPL, DTPL and BTPL replace only the media list, while zones,
                            // programs and callbacks keep collecting into the lists opened by TPL.
                            itpl = new Segment();
                            items = new ArrayList<>();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applySegmentAttribute(itpl, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                        } else if ("DTPL".equals(xmlPullParser.getName())) {
                            dtpl = new Segment();
                            items = new ArrayList<>();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applySegmentAttribute(dtpl, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                        } else if ("BTPL".equals(xmlPullParser.getName())) {
                            btpl = new Segment();
                            items = new ArrayList<>();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applySegmentAttribute(btpl, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                        } else if ("Z".equals(xmlPullParser.getName())) {
                            // The Media2 is fully filled from its attributes before it is added,
                            // and its child elements are not examined.
                            Media2 media = new Media2();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applyClipAttribute(media, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                            items.add(media);
                        } else if ("G".equals(xmlPullParser.getName())) {
                            // G, P and D elements need a TPL start tag before them, because their
                            // lists stay null until then and add would throw, making parse return
                            // null.
                            Group zone = new Group();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applyGroupAttribute(zone, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                            zones.add(zone);
                        } else if ("P".equals(xmlPullParser.getName())) {
                            Program program = new Program();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applyRegionAttribute(program, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                            programs.add(program);
                        } else if ("D".equals(xmlPullParser.getName())) {
                            Callback callback = new Callback();
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                applyTextAttribute(callback, xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            }
                            callbacks.add(callback);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("TPL".equals(xmlPullParser.getName())) {
                            // A closing TPL tag also hands the zone, program and callback lists to
                            // the schedule. Elements of those kinds that appear later still reach
                            // the same list objects, unless another TPL replaces them.
                            tpl.setItems(items);
                            schedule.setZones(zones);
                            schedule.setPrograms(programs);
                            schedule.setCallbacks(callbacks);
                        } else if ("ITPL".equals(xmlPullParser.getName())) {
                            // Each closing tag stores the list that is current at that moment.
                            // Because the next segment start tag swaps in a new list, each segment
                            // ends up with its own media.
                            itpl.setItems(items);
                        } else if ("DTPL".equals(xmlPullParser.getName())) {
                            dtpl.setItems(items);
                        } else if ("BTPL".equals(xmlPullParser.getName())) {
                            btpl.setItems(items);
                        } else if ("Day".equals(xmlPullParser.getName())) {
                            // The mapping is TPL to start, ITPL to end, BTPL to last and DTPL to
                            // mid. Returning here leaves the rest of the stream unread, and any
                            // segment whose tag never appeared is stored as null.
                            schedule.setStartSegment(tpl);
                            schedule.setEndSegment(itpl);
                            schedule.setLastSegment(btpl);
                            schedule.setMidSegment(dtpl);
                            return schedule;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // This is reached only when no closing Day tag was seen, and it applies the same
            // segment mapping after the whole document has been read.
            schedule.setStartSegment(tpl);
            schedule.setEndSegment(itpl);
            schedule.setLastSegment(btpl);
            schedule.setMidSegment(dtpl);
            return schedule;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same attribute names as applyClipAttribute but stores them in different fields. For
     * example, "l" is a count here but a duration on a clip.
     */
    private static void applySegmentAttribute(Segment segment, String name, String value) {
        if ("n".equals(name)) {
            segment.setPath(value);
        } else if ("p".equals(name)) {
            segment.setName(value);
        } else if ("l".equals(name)) {
            // Unlike the other numeric attributes, "l" is parsed as plain decimal with
            // Long.parseLong. For example, "12" gives 12, while "0x0C" throws
            // NumberFormatException and fails the whole parse.
            segment.setCount(Long.parseLong(value));
        } else if ("i".equals(name)) {
            segment.setStartTime(HexUtils.parseLong(value));
        } else if ("s".equals(name)) {
            // The date is read with the pattern yyyy-MM-dd, for example "2020-01-31".
            segment.setDate(HexUtils.parseDate(value, "yyyy-MM-dd"));
        } else if ("b".equals(name)) {
            segment.setEndTime(HexUtils.parseLong(value));
        } else if ("e".equals(name)) {
            segment.setDuration(HexUtils.parseLong(value));
        } else if ("pr".equals(name)) {
            segment.setLabel(value);
        } else if ("d".equals(name)) {
            segment.setIndex(HexUtils.parseInt(value));
        }
    }

    /**
     * Fills a Media2 from a Z element. "l" goes to duration and "i" to size, both through
     * HexUtils, and attributes "b" and "e" are ignored here.
     */
    private static void applyClipAttribute(Media2 clip, String name, String value) {
        if ("n".equals(name)) {
            clip.setPath(value);
        } else if ("p".equals(name)) {
            clip.setName(value);
        } else if ("l".equals(name)) {
            clip.setDuration(HexUtils.parseLong(value));
        } else if ("i".equals(name)) {
            clip.setSize(HexUtils.parseLong(value));
        } else if ("s".equals(name)) {
            clip.setModified(HexUtils.parseDate(value, "yyyy-MM-dd"));
        } else if ("pr".equals(name)) {
            clip.setTag(value);
        } else if ("d".equals(name)) {
            clip.setOrder(HexUtils.parseInt(value));
        }
    }

    /**
     * Stores every mapped attribute of a G element as its raw string, without converting any of
     * them.
     */
    private static void applyGroupAttribute(Group group, String name, String value) {
        if ("id".equals(name)) {
            group.setId(value);
        } else if ("r".equals(name)) {
            group.setRoot(value);
        } else if ("n".equals(name)) {
            group.setName(value);
        } else if ("m".equals(name)) {
            group.setMode(value);
        }
    }

    /**
     * Maps the P element's "id" attribute to the program's name and "m" to its length. Both are
     * kept as strings.
     */
    private static void applyRegionAttribute(Program program, String name, String value) {
        if ("id".equals(name)) {
            program.setName(value);
        } else if ("r".equals(name)) {
            program.setType(value);
        } else if ("n".equals(name)) {
            program.setPath(value);
        } else if ("m".equals(name)) {
            program.setLength(value);
        }
    }

    /**
     * Does not store the values. It passes the "b" value to onStart and the "t" value to onStop,
     * in the order the attributes appear on the D element.
     */
    private static void applyTextAttribute(Callback callback, String name, String value) {
        if ("b".equals(name)) {
            callback.onStart(value);
        } else if ("t".equals(name)) {
            callback.onStop(value);
        }
    }
}
