package com.evvato.winallplayer.core;

import static org.junit.Assert.*;

import com.evvato.winallplayer.model.Layout2;
import com.evvato.winallplayer.model.Playlist;
import com.evvato.winallplayer.model.TemplateDimenData;
import com.evvato.winallplayer.playlist.parser.TemplateParser;
import com.m.g.player.XmlNode;
import com.m.player.MediaItem;
import com.m.player.PlayerRegistry;
import com.meltevan.preference.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The day's playlist folder as MainActivity.onStart reads it: the server sample day in stubs/data/server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TplPlaylistTest {
    static final File SERVER = new File("stubs/data/server");

    static File copyDay(String... names) throws Exception {
        File dir = new File(StoragePaths.getPlaylistDir());
        dir.mkdirs();
        for (String n : names) {
            Files.copy(new File(SERVER, n).toPath(), new File(dir, n).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }

    @Test
    public void loadsTheDayFromThePlaylistFolder() throws Exception {
        copyDay("TPL.xml", "TL.xml", "PL_A.xml", "PL_B.xml");
        TplPlaylist day = new TplPlaylist(StoragePaths.getPlaylistDir());

        assertEquals("TL.xml", day.getDayListData().getStartSegment().getPath());
        PlaylistData common = day.getCommon();
        Layout2 tl = common.getPlaylist();
        assertEquals("T1.tpl", tl.getTemplates().get(0).getName());
        assertEquals(2, tl.getZones().size());            // both <t> of <Days>
        assertEquals("2024-06-01", tl.getZones().get(1).getName());

        // the template's areas name the zone playlists
        TemplateDimenData t = TemplateParser.load(new File(SERVER, "tpl/day1/T1.tpl").getPath(), false);
        assertEquals(2, t.zoneDimens.size());
        Playlist a = common.getEntry(t.zoneDimens.get(0).title);
        Playlist b = common.getEntry(t.zoneDimens.get(1).title);
        // each zone keeps its own path (the Z entry's n), the key its container is held under
        assertEquals("PL_A.xml", a.getPath());
        assertEquals("PL_B.xml", b.getPath());

        MediaItem video = a.getPrograms().get(0);
        MediaItem pic = a.getPrograms().get(1);
        assertEquals(PlayerRegistry.PlayerType.VIDEO, video.getType());
        assertEquals("a.mp4", video.getPath());
        assertEquals("media\\day1", video.getKey());
        assertEquals(5, video.getLength());
        assertEquals(PlayerRegistry.PlayerType.PIC, pic.getType());

        XmlNode weather = b.getPrograms().get(0).getInfo();
        assertEquals("1800", weather.getAttributes().get("rt"));
        assertEquals(2, weather.getChildren().size());
        assertEquals("上海", weather.getChildren().get(1).getAttributes().get("cn"));
    }

    @Test
    public void malformedFilesAreRefused() throws Exception {
        File dir = copyDay("TPL.xml", "TL.xml", "PL_A.xml");
        // a zone file cut short is skipped, the others still load
        Files.write(new File(dir, "PL_B.xml").toPath(), "<PL name=\"B\"><P name=\"x.png\" type=\"pic\"".getBytes("GBK"));
        TplPlaylist day = new TplPlaylist(dir.getPath());
        assertNotNull(day.getCommon().getEntry("A"));
        assertNull(day.getCommon().getEntry("B"));

        // a Z before any segment gives no schedule at all
        Files.write(new File(dir, "TPL.xml").toPath(), "<Day><Z n=\"PL_A.xml\" p=\"A\"/></Day>".getBytes("GBK"));
        assertNull(new TplPlaylist(dir.getPath()).getDayListData());
    }
}
