package com.evvato.winallplayer.playlist.parser;

import static org.junit.Assert.*;

import com.evvato.winallplayer.model.Playlist;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZonePlaylistXmlParserTest {

    @Test
    public void streamServerSurvivesOtherAttributes() throws Exception {
        // the stream server set on one item serves the later ones; a weather item's rt is not its port
        String xml = "<PL name=\"C\">"
                + "<P name=\"s1\" type=\"hls\" StreamServerIP=\"127.0.0.1\" StreamServerPort=\"8080\" MD5=\"aa\"/>"
                + "<P name=\"w\" path=\"weather\" type=\"weather\" it=\"10\" rt=\"1800\"/>"
                + "<P name=\"s2\" type=\"hls\" MD5=\"bb\"/></PL>";
        Playlist pl = ZonePlaylistXmlParser.parseStream(new ByteArrayInputStream(xml.getBytes("GBK")));
        assertEquals("http://127.0.0.1:8080/live/aa.m3u8", pl.getPrograms().get(0).getKey());
        assertEquals("http://127.0.0.1:8080/live/bb.m3u8", pl.getPrograms().get(2).getKey());
    }
}
