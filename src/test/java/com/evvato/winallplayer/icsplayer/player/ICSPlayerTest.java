package com.evvato.winallplayer.icsplayer.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.icsserver.IcsServerStandIn;
import com.evvato.icssupportlib.viewlib.view.LocalRelativeLayout;
import com.evvato.netservice.NetServiceStandIn;
import com.evvato.winallplayer.display.PageView;
import com.evvato.winallplayer.download.SessionManager;
import com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.view.LocalPhotoAlbumView;
import com.evvato.winallplayer.project.Page;
import com.evvato.winallplayer.project.PageItem;
import com.m.g.plugin.PluginManager;
import com.m.player.BasePlayer;
import com.m.player.PlayerFactory;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** An icsplayer zone item plays the ICS project of the sample in stubs/data/ics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ICSPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File root; // <ext>/<project_dir>, where config.xml and playlist/mapping.xml live

    @Before
    public void setUp() {
        StoragePaths.initDirectories(app);
        root = new File(Environment.getExternalStorageDirectory(), "Meltevan/resource");
        new File(root, "playlist").mkdirs();
    }

    private BasePlayer startPlayer(String config) throws Exception {
        Files.write(new File(root, "config.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        BasePlayer player = PlayerFactory.create("ics/project.icsplayer");
        player.init(app, "ics/project.icsplayer");
        player.setWH(800, 480);
        player.prepare();
        waitFor(() -> player.getState() == 5);
        player.start();
        return player;
    }

    /** Copies project 12 of the sample to the storage and points playlist/mapping.xml at it. */
    private void installSample(String version) throws Exception {
        File dir = new File(StoragePaths.getExternalStorage(), "ics/12");
        dir.mkdirs();
        for (File f : new File("stubs/data/ics/12").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File project = new File(dir, "project.xml");
        String xml = new String(Files.readAllBytes(project.toPath()), StandardCharsets.UTF_8);
        Files.write(project.toPath(), xml.replace("<Version>2.0<", "<Version>" + version + "<").getBytes(StandardCharsets.UTF_8));
        String path = project.getPath();
        Files.write(new File(root, "playlist/mapping.xml").toPath(), ("{\"project\":\"" + path
                + "\",\"allProject\":[{\"id\":12,\"path\":\"" + path + "\"}]}").getBytes(StandardCharsets.UTF_8));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** The page shown: the only child of the transition view, once no transition runs. */
    private static ViewGroup shownPage(BasePlayer player) {
        ViewGroup transitions = (ViewGroup) player.getView();
        return transitions.getChildCount() == 1 ? (ViewGroup) transitions.getChildAt(0) : null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Log lines of the tag that begin with prefix. */
    private static int logged(String tag, String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void showsFirstPageFollowsTheButtonWithItsTransitionAndReturnsToTopWhenIdle() throws Exception {
        installSample("2.0");
        final BasePlayer player = startPlayer("<config><updateInterval>60000</updateInterval><returntoTopPage>1500</returntoTopPage></config>");

        waitFor(() -> shownPage(player) != null && shownPage(player).getChildCount() == 3);
        ViewGroup home = shownPage(player);
        assertTrue(home instanceof LocalRelativeLayout);
        assertTrue(find(home, LocalPhotoAlbumView.class) != null);
        assertTrue(find(home, WebView.class) != null);

        waitFor(() -> find(shownPage(player), ImageButton.class) != null);
        find(home, ImageButton.class).performClick();
        // page 2 has AnimationType 6: the ripple overlay lies over it while the transition runs
        assertEquals(2, ((ViewGroup) player.getView()).getChildCount());
        waitFor(() -> shownPage(player) != null && shownPage(player) != home);
        ViewGroup second = shownPage(player);
        waitFor(() -> second.getChildCount() == 1);
        assertNull(find(second, WebView.class));

        // no touch for returntoTopPage ms: back to the top page
        waitFor(() -> shownPage(player) != null && shownPage(player) != second && shownPage(player).getChildCount() == 3);
        player.stop();
        player.release();
    }

    @Test
    public void writesTheDefaultConfigWhenThereIsNone() throws Exception {
        BasePlayer player = PlayerFactory.create("ics/project.icsplayer");
        player.init(app, "ics/project.icsplayer");
        player.prepare();
        waitFor(() -> player.getState() == 5);
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/config.xml").toPath()),
                Files.readAllBytes(new File(root, "config.xml").toPath()));
        player.release();
    }

    @Test
    public void aNeighbourPageWithABackgroundReportsTheEndOfItsLoad() throws Exception {
        Page page = new Page();
        page.setItems(new ArrayList<PageItem>());
        page.setBgImage(new File("stubs/data/ics/12/a1.png").getAbsolutePath());
        PageView neighbour = new PageView(app);
        neighbour.setup(page, 800, 480, false);
        // PageScheduler sets this when the page is to play before its background has loaded
        AtomicBoolean finished = new AtomicBoolean();
        neighbour.setFinishListener(() -> finished.set(true));
        waitFor(() -> finished.get() && neighbour.getView().getBackground() != null);
    }

    @Test
    public void refusesAProjectOfVersion11() throws Exception {
        installSample("1.1");
        BasePlayer player = startPlayer("<config><updateInterval>60000</updateInterval><returntoTopPage>120000</returntoTopPage></config>");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("不支持当前项目文件的播放", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) player.getView()).getChildCount());
        player.release();
    }

    @Test
    public void switchesOnceToTheProjectPublishedOnTheIcsServerAndToAChangedOne() throws Exception {
        File fileServer = tmp.newFolder("server");
        File icsData = tmp.newFolder("ics");
        for (String name : new String[] {"groups.properties", "12/project.xml", "12/next.png", "12/back.png", "12/a1.png", "12/a2.png"}) {
            new File(icsData, name).getParentFile().mkdirs();
            Files.copy(new File("stubs/data/ics/" + name).toPath(), new File(icsData, name).toPath());
        }
        NetServiceStandIn.install(app, fileServer, new File("stubs/data/netservice.properties"));
        IcsServerStandIn ics = IcsServerStandIn.start(icsData, fileServer, 0);
        PreferenceStore.setValue(app, "ics_port_2", String.valueOf(ics.getPort()));
        app.getSharedPreferences("sharedData", 0).edit().putString("gc", "A").commit();
        FileTransferManager.getInstance().bind(app);
        PluginManager resident = new PluginManager();
        resident.attach(app);

        final BasePlayer player = startPlayer("<config><updateInterval>500</updateInterval><returntoTopPage>120000</returntoTopPage></config>");
        waitFor(() -> shownPage(player) != null && shownPage(player).getChildCount() == 3);
        assertTrue(new File(StoragePaths.getExternalStorage(), "ics/12/a2.png").exists());
        // two more polls with no change on the server: no second switch to 12
        int polls = logged("http", "ICS更新节目请求--");
        waitFor(() -> logged("http", "ICS更新节目请求--") >= polls + 2);
        assertEquals(1, logged("ICSPlayer", "-------------开始切换项目,项目ID:12-"));

        // the server publishes project 13 (one page, a button only) to the group
        new File(icsData, "13").mkdirs();
        String xml = new String(Files.readAllBytes(new File(icsData, "12/project.xml").toPath()), StandardCharsets.UTF_8);
        xml = xml.replace("Project.Id=\"12\"", "Project.Id=\"13\"").replace("ics\\12\\", "ics\\13\\");
        xml = xml.substring(0, xml.indexOf("   <CommonPageItem Left=\"200\"")) + xml.substring(xml.indexOf("  </Page>"));
        Files.write(new File(icsData, "13/project.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Files.copy(new File(icsData, "12/next.png").toPath(), new File(icsData, "13/next.png").toPath());
        Files.copy(new File(icsData, "12/back.png").toPath(), new File(icsData, "13/back.png").toPath());
        Files.write(new File(icsData, "groups.properties").toPath(), "A=13\n".getBytes(StandardCharsets.UTF_8));

        waitFor(() -> shownPage(player) != null && shownPage(player).getChildCount() == 1);
        assertTrue(new File(StoragePaths.getExternalStorage(), "ics/13/project.xml").exists());

        player.stop();
        player.release();
        resident.detach(app);
        SessionManager.getInstance().stop();
        FileTransferManager.getInstance().release();
        ics.stop();
        NetServiceStandIn.get().shutdown();
    }
}
