package com.artifex.mupdfdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;
import com.m.player.PlayerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** A pdf playlist item turns its pages every IdleTime seconds and wraps to the first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDFPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void turnsPagesEveryIdleTimeAndWraps() throws Exception {
        File pdf = tmp.newFile("two.pdf");
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj <</Type /Pages /Kids [2 0 R 3 0 R] /Count 2>> endobj\n"
                + "2 0 obj <</Type /Page /Parent 1 0 R>> endobj\n3 0 obj <</Type /Page /Parent 1 0 R>> endobj\n%%EOF\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        BasePlayer player = PlayerFactory.create(pdf.getPath());
        player.init(RuntimeEnvironment.getApplication(), pdf.getPath());
        XmlNode args = new XmlNode();
        args.setAttributes(Collections.singletonMap("IdleTime", "2"));
        player.setArguments(args);
        player.prepare();
        for (int i = 0; i < 1000 && player.getState() != 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        ReaderView reader = (ReaderView) player.getView();
        assertEquals(2, reader.getAdapter().getCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, reader.getDisplayedViewIndex());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, reader.getDisplayedViewIndex());
        player.release();
    }

    @Test
    public void aPdfThatDoesNotOpenIsStartedAndReleasedWithoutACrash() throws Exception {
        File pdf = tmp.newFile("broken.pdf");
        Files.write(pdf.toPath(), "not a pdf".getBytes(StandardCharsets.ISO_8859_1));
        BasePlayer player = PlayerFactory.create(pdf.getPath());
        player.init(RuntimeEnvironment.getApplication(), pdf.getPath());
        player.setArguments(new XmlNode());
        player.prepare();
        for (int i = 0; i < 1000 && player.getState() != 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        player.start();
        player.stop();
        player.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }
}
