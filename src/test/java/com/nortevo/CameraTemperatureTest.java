package com.nortevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.MainActivity;
import com.evvato.netservice.NetServiceStandIn;
import com.example.playdispatch.R;
import com.meltevan.preference.StoragePaths;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import device.YuvImageStandIn;
import quavovik.QuavoVikContent;
import quavovik.api.enity.YMFace;
import quavovik.jni.RSFaceJni;
import quavovik.sound.SoundManager;
import quavovik.utils.SharedPrefUtils;

/**
 * The camera overlay as the program joins it: MainActivity from onStart on (its device licence check refuses here) with
 * what onCreate does before that check, the granted state posted, a day whose template has the camera zone Y, the list
 * zone Z and the flow zone X. Faces come through the face SDK stand-in, temperatures from the sensor on ttyACM3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi", shadows = YuvImageStandIn.class)
public class CameraTemperatureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private CameraTemperature cameraTemperature;
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        NetServiceStandIn.get().shutdown();
        for (String n : new String[] {"TPL.xml", "TL.xml", "PL_X.xml", "PL_Y.xml", "PL_Z.xml"}) {
            new File(StoragePaths.getPlaylistDir(), n).delete(); // the playlist folder outlives a test
        }
    }

    @Test
    public void eachFaceGetsItsRowAndCountsAVisitor() throws Exception {
        File server = tmp.newFolder("server");
        day(new File(StoragePaths.getPlaylistDir()), server, 60);
        day(server, server, 0); // the server's day differs: case 0 takes it and shows the overlay
        System.setProperty("serial.dir", tmp.newFolder("serial").getPath());
        new File(System.getProperty("serial.dir"), "ttyACM3.in").createNewFile();
        for (Class<?> singleton : new Class<?>[] {QuavoVikContent.class, SoundManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        RSFaceJni.setScene(Collections.<YMFace>emptyList());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        SharedPrefUtils.putInt(app, "passenger_month_key", Calendar.getInstance().get(Calendar.MONTH) + 1);
        SharedPrefUtils.putInt(app, "passenger_flow_number", 120);
        // behind RSLicense: the test hands the SDK wrappers a granted licence handle itself
        QuavoVikContent.getInstance().initConfig(app);
        QuavoVikContent.getInstance().getRsLicense().handle = 1;

        NetServiceStandIn.install(app, server, new File("stubs/data/netservice.properties"));
        controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = controller.get();
        EventBus.getDefault().register(a); // what onCreate does before its licence check (cameraEnabled)
        cameraTemperature = new CameraTemperature(a);
        ReflectionHelpers.setField(a, "cameraTemperature", cameraTemperature);
        controller.start().postCreate(null).resume();
        run(NetServiceStandIn.LOGIN_DELAY_MS + 500); // refused: status screen
        a.getHandler().sendEmptyMessage(4); // the granted state, posted as the auth receiver would

        // case 1 wraps the root: root, camera box at zone Y, list at Z, count at X; case 0 shows them
        ViewGroup content = a.findViewById(android.R.id.content);
        until(() -> content.getChildAt(0) instanceof FrameLayout && ((ViewGroup) content.getChildAt(0)).getChildCount() == 4
                && ((ViewGroup) content.getChildAt(0)).getChildAt(1).getVisibility() == View.VISIBLE, 8000);
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        assertBounds(frame.getChildAt(1), 480, 640, 1440, 0);
        assertBounds(frame.getChildAt(2), 480, 360, 1440, 640);
        assertBounds(frame.getChildAt(3), 480, 80, 1440, 1000);
        ListView list = (ListView) frame.getChildAt(2);
        TextView count = (TextView) frame.getChildAt(3);
        assertEquals("客流量：120", count.getText().toString());

        // a woman in a mask at 36.5: a green row, no sound (the mask prompt is not for masked faces)
        feedSensor("{36.50}");
        seeFace(7, 0, 1, 200);
        until(() -> list.getCount() == 1, 3000);
        assertRow(list, 0, "性别：女 温度：36.5℃ #FF00FF00 280x280");
        assertEquals("客流量：121", count.getText().toString());

        // she leaves (3 s without a face); a man at 37.8, then 37.5 within 350 ms: the lower reading, red, the alarm
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        feedSensor("{37.80}");
        seeFace(8, 1, 0, 150);
        feedSensor("{37.50}");
        until(() -> list.getCount() == 2, 3000);
        assertRow(list, 1, "性别：男 温度：37.5℃ #FFFF0000 210x210");
        assertEquals("客流量：122", count.getText().toString());
        assertEquals(1, sounds.size());
        assertEquals(R.raw.temperaturehigh, sounds.get(0).getSourceResId());
    }

    /** Runs the main looper in real time until the condition holds or ms pass. */
    private static void until(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void assertBounds(View view, int width, int height, int left, int top) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(width + "x" + height + "+" + left + "+" + top,
                params.width + "x" + params.height + "+" + params.leftMargin + "+" + params.topMargin);
    }

    /** The row's gender, temperature, its colour and the size of its photo: the face's box widened by 20% on each side. */
    private static void assertRow(ListView list, int position, String row) {
        View item = list.getAdapter().getView(position, null, list);
        TextView temperature = item.findViewById(R.id.tv_perature);
        Bitmap photo = ((BitmapDrawable) item.findViewById(R.id.iv_photo).getBackground()).getBitmap();
        assertEquals(row, ((TextView) item.findViewById(R.id.tv_gender)).getText() + " " + temperature.getText()
                + String.format(" #%08X ", temperature.getCurrentTextColor()) + photo.getWidth() + "x" + photo.getHeight());
    }

    /** The sensor's reading, awaited until the port's reader has taken it. */
    private void feedSensor(String reading) throws Exception {
        try (FileOutputStream in = new FileOutputStream(new File(System.getProperty("serial.dir"), "ttyACM3.in"), true)) {
            in.write(reading.getBytes("US-ASCII"));
        }
        String value = reading.substring(1, 6);
        for (int i = 0; i < 1000 && !value.equals(ReflectionHelpers.getField(cameraTemperature, "secondPerature")); i++) Thread.sleep(10);
        assertEquals(value, ReflectionHelpers.getField(cameraTemperature, "secondPerature"));
    }

    /** A frontal face {330, 330, size, size} in the middle of one camera frame; waits until the face is taken (its readings start anew). */
    private void seeFace(int trackId, int gender, int occlusion, int size) throws Exception {
        YMFace face = new YMFace();
        face.setTrackId(trackId);
        face.setRect(new float[] {330, 330, size, size});
        face.setLandmarks(new float[22]);
        face.setHeadPose(new float[] {2, -5, 10});
        face.setAge(40);
        face.setGender(gender);
        face.setOcclusion(occlusion);
        RSFaceJni.setScene(Collections.singletonList(face));
        Object preview = cameraTemperature.scanQrCode.previewController;
        shadowOf((Camera) ReflectionHelpers.getField(preview, "camera")).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        for (int i = 0; i < 1000 && !"".equals(ReflectionHelpers.getField(cameraTemperature, "secondPerature")); i++) Thread.sleep(10);
        assertEquals("", ReflectionHelpers.getField(cameraTemperature, "secondPerature"));
    }

    /** One day of one template: the camera zone Y, the list zone Z and the flow zone X, each showing a picture. */
    private static void day(File dir, File server, int start) throws Exception {
        write(dir, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"day\" i=\"" + start + "\" b=\"86399\"><Z n=\"PL_Y.xml\" p=\"Y\"/>"
                + "<Z n=\"PL_Z.xml\" p=\"Z\"/><Z n=\"PL_X.xml\" p=\"X\"/></TPL></Day>");
        write(dir, "TL.xml", "<TL repeatifspot=\"1\"><T name=\"cam.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/></TL>");
        for (String zone : new String[] {"X", "Y", "Z"}) {
            write(dir, "PL_" + zone + ".xml", "<PL name=\"" + zone + "\" ZIndex=\"0\"><P name=\"" + zone + ".png\" path=\"m\" type=\"pic\" len=\"5\""
                    + " ttimes=\"-1\" etimes=\"1\" ex=\"1\" dl=\"1\"/></PL>");
            new File(server, "m").mkdirs();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(server, "m/" + zone + ".png"));
        }
        write(new File(server, "tpl"), "cam.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"Y\" Left=\"1440\" Top=\"0\" Right=\"1920\" Bottom=\"640\"/>"
                + "<Area Title=\"Z\" Left=\"1440\" Top=\"640\" Right=\"1920\" Bottom=\"1000\"/>"
                + "<Area Title=\"X\" Left=\"1440\" Top=\"1000\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
    }

    private static void write(File dir, String name, String xml) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?>" + xml).getBytes(Charset.forName("GBK")));
    }
}
