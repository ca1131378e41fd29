package com.evvato.winallplayer.icsplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evvato.winallplayer.icsplayer.player.ICSPlayerTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.evvato.winallplayer.icsplayer.plugin.defaultplugin.DefaultPlugin;
import com.evvato.winallplayer.icsplayer.plugin.photoflowplugin.view.CoverFlowAdapter;
import com.evvato.winallplayer.icsplayer.plugin.photoflowplugin.view.CoverFlowView;
import com.evvato.winallplayer.resources.IdRes;
import com.meltevan.playcore.player.ScalableVideoView;
import com.m.g.player.XmlNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** Each plugin type of a page item, created and run the way PageView does it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginFactory2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private static XmlNode node(String name, String... attributes) {
        XmlNode node = new XmlNode();
        node.setName(name);
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < attributes.length; i += 2) {
            map.put(attributes[i], attributes[i + 1]);
        }
        node.setAttributes(map);
        return node;
    }

    private static XmlNode params(XmlNode... children) {
        XmlNode params = node("Param");
        for (XmlNode child : children) {
            params.addChild(child);
        }
        return params;
    }

    private static XmlNode link(String filePath) {
        return node("LinkItem", "LinkType", "0", "DestPageId", "0", "SourcePageId", "1", "ProjectId", "", "FilePath", filePath);
    }

    private static String utf16Base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_16LE), Base64.NO_WRAP);
    }

    private Plugin play(String type, XmlNode params) throws Exception {
        Plugin plugin = PluginFactory2.createPlugin(app, type);
        plugin.setArguments(params);
        plugin.setWH(400, 300);
        plugin.prepare();
        for (int i = 0; i < 1000 && plugin.getState() != 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        plugin.getView();
        plugin.start();
        shadowOf(Looper.getMainLooper()).idle();
        return plugin;
    }

    @Test
    public void anUnknownTypeGetsTheDefaultPlugin() throws Exception {
        assertTrue(PluginFactory2.createPlugin(app, "clockplugin") instanceof DefaultPlugin);
    }

    @Test
    public void pdfPluginShowsTheFirstDocumentWithItsPageCount() throws Exception {
        File pdf = tmp.newFile("two.pdf");
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 200 100]>> endobj\n"
                + "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n"
                + "4 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 100 200]>> endobj\n"
                + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        View view = play("pdfplugin", params(link(pdf.getPath()), link(pdf.getPath()))).getView();
        MuPDFReaderView reader = find(view, MuPDFReaderView.class);
        assertEquals(2, reader.getAdapter().getCount());
        assertEquals("1 / 2", ((TextView) view.findViewById(IdRes.pdfplugin_alter_view_show_info)).getText().toString());
        reader.moveToNext();
        assertEquals(1, reader.getDisplayedViewIndex());
    }

    @Test
    public void appPluginStartsTheConfiguredActivity() throws Exception {
        View view = play("appplugin", params(node("p", "pt", "1", "ap", "", "bip", "none.png",
                "bp1", utf16Base64("com.example.other"), "bp2", utf16Base64("com.example.other.Main"), "bp3", ""))).getView();
        view.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.other.Main", started.getComponent().getClassName());
    }

    @Test
    public void testPluginStartsItsDemoActivity() throws Exception {
        View view = play("testplugin", params()).getView();
        view.performClick();
        assertEquals("com.meltevan.test", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void photoFlowPluginShowsTheImagesAsACoverFlow() throws Exception {
        View view = play("photoflowplugin", params(link(new File("stubs/data/ics/12/a1.png").getAbsolutePath()))).getView();
        assertTrue(find(view, CoverFlowView.class) != null);
    }

    @Test
    public void photoFlowPluginLeavesOutAMissingImage() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, a missing file decodes to null
        View view = play("photoflowplugin", params(link(new File(tmp.getRoot(), "gone.png").getPath()),
                link(new File("stubs/data/ics/12/a1.png").getAbsolutePath()))).getView();
        assertEquals(1, ((CoverFlowAdapter) field(find(view, CoverFlowView.class), "adapter")).getCount());
    }
    @Test
    public void rssPluginAsksTheRealtimeDataServerForItsGroupsFeed() throws Exception {
        final CopyOnWriteArrayList<String> requests = new CopyOnWriteArrayList<String>();
        HttpServer rtda = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rtda.createContext("/getrss/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_16LE));
            byte[] feed = "<rss dt='2024-05-01 10:00:00'><item><title>T1</title><link>about:blank</link></item></rss>"
                    .getBytes(StandardCharsets.UTF_16LE);
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        rtda.start();
        PreferenceStore.setValue(app, "rtda_ip", "127.0.0.1");
        PreferenceStore.setValue(app, "rtda_port", String.valueOf(rtda.getAddress().getPort()));
        Plugin plugin = play("rssplugin", params(node("p", "g", "G1", "i", "5")));
        for (int i = 0; i < 1000 && requests.isEmpty(); i++) {
            Thread.sleep(10);
        }
        plugin.stop();
        plugin.release();
        rtda.stop(0);
        assertTrue(requests.toString(), requests.get(0).contains("<rss g='G1'"));
    }

    @Test
    public void videoPluginPlaysItsVideoThroughVideoPlayer2() throws Exception {
        File video = tmp.newFile("clip.mp4");
        View view = play("videoplugin", params(node("p", "s", "false", "mt", "true", "isn", "false", "isc", "false", "isl", "false",
                "m", "0", "r", "1", "c", "1", "vh", "1", "nh", "0"), link(video.getPath()))).getView();
        ScalableVideoView surface = find(view, ScalableVideoView.class);
        for (int i = 0; i < 1000 && shadowOf(surface).getVideoPath() == null; i++) {
            Thread.sleep(10); // VideoPlayer2 opens the file on the prepare thread
        }
        assertEquals(video.getPath(), shadowOf(surface).getVideoPath());
        // the media engine reports the file prepared: VideoPlayer2 is ready and the plugin starts it
        shadowOf(surface).getOnPreparedListener().onPrepared(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, shadowOf(surface).getCurrentVideoState());
    }

    @Test
    public void interceptionPluginLoopsItsVideoInTheBorderRectangleUnderThePoster() throws Exception {
        StoragePaths.initDirectories(app);
        File poster = new File(StoragePaths.getExternalStorage(), "ics/mask.png");
        poster.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", poster);
        String video = StoragePaths.getExternalStorage() + "/ics/v.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        XmlNode page = node("Page");
        page.addChild(node("Item", "bt", "10", "bl", "20.7", "bw", "160", "bh", "90", "t", "0", "l", "0", "w", "400", "h", "300",
                "f", "ics\\v.mp4", "if", "ics/mask.png"));
        Plugin plugin = play("interceptionplugin", params(page));
        Object single = field(plugin, "singleView");
        ViewGroup frame = (ViewGroup) field(single, "frameLayout");
        // the video's rectangle is bt/bl/bw/bh; the poster comes after it, so it is drawn above
        SurfaceView surface = find(frame, SurfaceView.class);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surface.getLayoutParams();
        assertEquals("160x90+20+10", lp.width + "x" + lp.height + "+" + lp.leftMargin + "+" + lp.topMargin);
        ImageView mask = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(40, ((BitmapDrawable) mask.getDrawable()).getBitmap().getWidth());
        // start posts 99, which plays the file on a thread; at its end it starts again from 0
        MediaPlayer player = (MediaPlayer) field(single, "mediaPlayer");
        started(player);
        assertEquals(DataSource.toDataSource(video), shadowOf(player).getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        started(player);
        assertTrue(shadowOf(player).getCurrentPositionRaw() < 1000);
        plugin.stop();
        plugin.release();
    }

    private static void started(MediaPlayer player) throws InterruptedException {
        for (int i = 0; i < 1000 && shadowOf(player).getState() != ShadowMediaPlayer.State.STARTED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
