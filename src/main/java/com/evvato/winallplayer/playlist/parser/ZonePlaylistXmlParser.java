/*
 * Turns a zone playlist XML document into a Playlist holding one MediaItem per P element.
 * parseFile checks and opens a file for parseStream, which walks start tags, sending PL attributes
 * to the playlist, P attributes to a new item, video paths to the newest item and any other
 * element into the newest item's info node. Stream host, port and CDN host live in static fields
 * shared by all parses. Any exception makes the result null.
 */
package com.evvato.winallplayer.playlist.parser;

import android.util.Log;
import android.util.SparseArray;

import com.io.util.HexUtils;
import com.io.util.XmlFileChecker;
import com.m.player.MediaItem;
import com.m.g.player.XmlNode;
import com.m.g.player.XmlNodeParser;
import com.evvato.winallplayer.model.Playlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZonePlaylistXmlParser {
    /**
     * Written by StreamServerIP, StreamServerPort and StreamCDNUrl attributes, read when MD5
     * builds a URL, and kept across parses.
     */
    private static String streamServerIp = "";
    private static String streamServerPort = "";
    private static String streamCdnUrl = "";

    /**
     * Decodes as GBK; the caller owns and closes the stream.
     */
    public static Playlist parseStream(InputStream is){
        XmlPullParser parser  ;
        try
        {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, "GBK");

            int eventType = parser.getEventType();

            Playlist playlist = new Playlist();
            SparseArray<MediaItem> array = new SparseArray<>();

            // Event 1 is END_DOCUMENT and 2 is START_TAG; other events are skipped. i counts P
            // elements and keys each item.
            for (int i = 0; eventType != 1; eventType = parser.next())
            {
                if (eventType == 2)
                {
                    String tag = parser.getName();
                    if ("P".equals(tag))
                    {
                        MediaItem program = new MediaItem();
                        // Takes the z-index of a PL already read; items before any PL get the
                        // default 0.
                        program.reset(playlist.getZIndex());
                        // Raw attributes go into the info node too; later keys can overwrite
                        // fields set by earlier ones.
                        Map<String, String> attributes = new HashMap<String, String>();
                        int n = parser.getAttributeCount();
                        for (int k = 0; k < n; k++)
                        {
                            String key = parser.getAttributeName(k);
                            attributes.put(key, parser.getAttributeValue(k));

                            setProgramAttribute(program, key, parser.getAttributeValue(k));
                        }
                        XmlNode node = new XmlNode();
                        program.setInfo(node);
                        node.setText(parser.getText());
                        node.setAttributes(attributes);

                        // Keys run 0, 1, 2 with no gaps, so size() - 1 is always the newest item's
                        // key.
                        array.append(i, program);
                        i++;
                    }
                    else if ("PL".equals(tag))
                    {
                        int n = parser.getAttributeCount();
                        for (int k = 0; k < n; k++)
                        {
                            setPlaylistAttribute(playlist, parser.getAttributeName(k), parser.getAttributeValue(k));
                        }
                        // Overwrites the loop's name; with no name attribute this sets null.
                        playlist.setName(parser.getAttributeValue(null, "name"));
                    }
                    else if ("video".equals(tag))
                    {
                        int n = parser.getAttributeCount();
                        String path , name = "";
                        path = "";
                        for (int k = 0; k < n; k++)
                        {
                            String key = parser.getAttributeName(k);
                            if ("name".equals(key))
                            {
                                name = parser.getAttributeValue(k);

                            }
                            else if ("path".equals(key))
                            {
                                path = parser.getAttributeValue(k);
                            }
                        }
                        // Example: path D:\media and name a.mp4 give D:/media/a.mp4.
                        path = path.replace("\\", "/");
                        path = path + "/" + name;

                        // With no earlier P, get(-1) is null, the call throws and the parse
                        // returns null.
                        array.get(array.size() - 1).addPlaylistItem(path);
                    }
                    else
                    {
                        // Also covers unknown tags before the first P, which likewise make the
                        // parse return null.
                        MediaItem program = array.get(array.size() - 1);
                        XmlNode info = program.getInfo();
                        info.addChild(XmlNodeParser.parseNode(parser));
                    }
                }
            }

            playlist.setPrograms(array);
            return playlist;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null if the checker rejects the path, opening fails or parsing fails.
     */
    public static Playlist parseFile(String path)
    {
        if (!XmlFileChecker.isXmlFile(path))
        {
            return null;
        }

        File file = new File(path);
        InputStream is = null;
        Playlist result = null;
        try
        {
            is = new FileInputStream(file);
            result = parseStream(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // A failure while closing is printed and leaves the result unchanged.
            try
            {
                is.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unknown keys are ignored. name sets the path, while path and MD5 both set the key, so the
     * later attribute wins.
     */
    private static void setProgramAttribute(MediaItem program, String key, String value)
    {
        if (program == null) {
            return;
        }
        if (key == null) {
            return;
        }
        if ("name".equals(key))
        {
            program.setPath(value);
        }
        else if ("path".equals(key))
        {
            program.setKey(value);
        }
        else if ("len".equals(key))
        {
            program.setLength(HexUtils.parseLong(value));
        }
        else if ("MateNo".equals(key))
        {
            program.setIndex(HexUtils.parseInt(value));
        }
        else if ("etimes".equals(key)){
            program.setEveryTimes(HexUtils.parseInt(value));
        }
        else if ("ttimes".equals(key))
        {
            // ttimes lands in width, the same field HlsPlayCount sets to 1.
            program.setWidth(HexUtils.parseInt(value));
        }
        else if ("disp".equals(key))
        {
            program.setRotation(HexUtils.parseInt(value));
        }
        else if ("type".equals(key))
        {
            program.setSource(value);
        }
        else if ("dl".equals(key))
        {
            // Only the exact string 1 marks the item live.
            if (value.equals("1")){
                program.setLive(true);
            }else {
                program.setLive(false);
            }
        }
        else if ("btime".equals(key))
        {
            program.setPosition(HexUtils.parseLong(value));
        }
        else if ("volume".equals(key))
        {
            // Scaled by 100 and truncated, so a parsed 0.755 becomes 75.
            program.setState((int)(HexUtils.parseFloat(value) * 100.0F));
        }
        else if ("StreamServerIP".equals(key)) {
            streamServerIp = value;
        }
        else if ("StreamServerPort".equals(key)) {
            streamServerPort = value;
        }
        else if ("MD5".equals(key)) {
            String hlsUrl = "http://" + streamServerIp + ":" + streamServerPort + File.separator + "live" + File.separator + value + ".m3u8";
            if (streamCdnUrl != null && !"".equals(streamCdnUrl)) {
                hlsUrl = "http://" + streamCdnUrl + File.separator + "live" + File.separator + value + ".m3u8";
            }

            Log.i("ZonePlaylistXmlParser", "hlsUrl:" + hlsUrl);
            program.setKey(hlsUrl);
        }
        else if ("StreamCDNUrl".equals(key)) {
            streamCdnUrl = value;
        }
        else if ("HlsPlayCount".equals(key)) {
            Log.i("ZonePlaylistXmlParser", "setProgramAttribute: hls_count = " + HexUtils.parseInt(value));
            // Width becomes 1 and the count overwrites any etimes value set earlier on the
            // element.
            program.setWidth(1);
            program.setEveryTimes(HexUtils.parseInt(value));
        }
        else if ("ex".equals(key))
        {
            program.setOffset(HexUtils.parseInt(value));
        }
        else if ("lp".equals(key))
        {
            program.setCount(HexUtils.parseInt(value));
        }
        else if ("op".equals(key))
        {
            program.setPriority(HexUtils.parseInt(value));
        }
        else if ("ed".equals(key))
        {
            program.setTitle(value);
        }
        else if ("et".equals(key))
        {
            program.setSubtitle(value);
        }
        else if ("re".equals(key))
        {
            program.setCover(value);
        }
    }

    /**
     * Unknown keys are ignored; a ZIndex here only reaches P items parsed afterwards.
     */
    private static void setPlaylistAttribute(Playlist playlist, String key, String value)
    {
        if (playlist == null) {
            return;
        }
        if (key == null) {
            return;
        }
        if ("name".equals(key))
        {
            playlist.setName(value);
        }
        else if ("enabletouch".equals(key))
        {
            // Only 1 enables touch, but Playlist keeps no touch value.
            if (value.equals("1")){
                playlist.setEnableTouch(true);
            }else {
                playlist.setEnableTouch(false);
            }
        }
        else if ("method_dl".equals(key))
        {
            playlist.setMethodDl(HexUtils.parseInt(value));
        }
        else if ("ZIndex".equals(key))
        {
            playlist.setZIndex(HexUtils.parseInt(value));
        }else if ("costType".equals(key)){
            //项目计费 status：
            if (value.equals("true")){
                // Only the exact string true sets the flag; other values leave it as it was.
                playlist.setCostType(true);
            }
        }
    }
}
