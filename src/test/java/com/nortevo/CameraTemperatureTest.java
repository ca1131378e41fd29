package com.nortevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvato.playdispatch.LayoutBounds;
import com.example.playdispatch.R;
import com.i.scanqr.AbsScanQrCode;
import com.microsmart.scanqrcode.views.ScanCameraPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import quavovik.QuavoVikContent;
import quavovik.api.enity.YMFace;
import quavovik.jni.RSFaceJni;
import quavovik.sound.SoundManager;
import quavovik.utils.SharedPrefUtils;

/**
 * The overlay as MainActivity joins it: zone bounds X/Y/Z arrive, wrapWithOverlays stacks the views over
 * the root, show() on a playlist; faces come from the camera, temperatures from the serial sensor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTemperatureTest.JpegYuvImage.class)
public class CameraTemperatureTest {

    /** Robolectric's legacy graphics has no JPEG encoder: this one writes a grey JPEG of the frame's size. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws Exception {
            return ImageIO.write(new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY), "jpg", stream);
        }
    }

    @Rule
    public TemporaryFolder serialDir = new TemporaryFolder();

    private Activity activity;
    private CameraTemperature cameraTemperature;
    private FrameLayout overlay;
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        System.setProperty("serial.dir", serialDir.getRoot().getPath());
        serialDir.newFile("ttyACM3.in");
        resetSingleton(QuavoVikContent.class);
        resetSingleton(SoundManager.class);
        RSFaceJni.setScene(Collections.<YMFace>emptyList());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPrefUtils.putInt(activity, "passenger_month_key", Calendar.getInstance().get(Calendar.MONTH) + 1);
        SharedPrefUtils.putInt(activity, "passenger_flow_number", 41);
    }

    @After
    public void tearDown() {
        if (cameraTemperature != null) cameraTemperature.onDestroy();
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Template prepare posts the zones, then MainActivity wraps the root (wrapWithOverlays) and shows. */
    private void startOverlay() {
        cameraTemperature = new CameraTemperature(activity);
        cameraTemperature.onMessageEvent(new LayoutBounds("tpl", "Y", 400, 600, 10, 20));
        cameraTemperature.onMessageEvent(new LayoutBounds("tpl", "Z", 300, 500, 420, 20));
        cameraTemperature.onMessageEvent(new LayoutBounds("tpl", "X", 200, 80, 10, 640));
        overlay = new FrameLayout(activity);
        overlay.addView(new View(activity));
        overlay.addView(cameraTemperature.getCameraView());
        overlay.addView(cameraTemperature.getListView());
        overlay.addView(cameraTemperature.getFlowView());
        cameraTemperature.setRootFrameLayout(overlay);
        activity.setContentView(overlay);
        cameraTemperature.show();
    }

    private static void assertBounds(View view, int width, int height, int left, int top) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(width + "x" + height + "+" + left + "+" + top,
                params.width + "x" + params.height + "+" + params.leftMargin + "+" + params.topMargin);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void overlayShowsAtTheZonesWithTheSavedCountWhileTheFaceLicenceRefuses() throws Exception {
        startOverlay();
        assertEquals(4, overlay.getChildCount());
        assertBounds(overlay.getChildAt(1), 400, 600, 10, 20);
        assertBounds(overlay.getChildAt(2), 300, 500, 420, 20);
        assertBounds(overlay.getChildAt(3), 200, 80, 10, 640);
        assertEquals("客流量：41", ((TextView) overlay.getChildAt(3)).getText().toString());
        assertTrue(((FrameLayout) overlay.getChildAt(1)).getChildAt(0) instanceof ScanCameraPreview);
        assertTrue(camera() != null);
        assertEquals(-1, QuavoVikContent.getInstance().getRsLicense().handle);
        assertEquals(null, QuavoVikContent.getInstance().getFaceLib().track(1280, 720, 270, new byte[16], false));
    }

    @Test
    public void aFeverFaceAddsTheLowerReadingAndPlaysTheAlarm() throws Exception {
        grantFaceLicence();
        startOverlay();
        feedSensor("{37.80}");
        seeFace(0);
        feedSensor("{37.50}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));

        assertEquals("温度：37.5℃ #FFFF0000", row(0));
        assertEquals("客流量：42", ((TextView) overlay.getChildAt(3)).getText().toString());
        assertEquals(1, sounds.size());
        assertEquals(R.raw.temperaturehigh, sounds.get(0).getSourceResId());
    }

    @Test
    public void aNormalFaceWithAMaskPlaysNothing() throws Exception {
        grantFaceLicence();
        startOverlay();
        feedSensor("{36.50}");
        seeFace(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));

        assertEquals("温度：36.5℃ #FF00FF00", row(0));
        assertEquals(0, sounds.size());
    }

    /** Behind RSLicense: the test hands the SDK wrappers a granted licence handle itself. */
    private void grantFaceLicence() {
        QuavoVikContent.getInstance().initConfig(activity.getApplication());
        QuavoVikContent.getInstance().getRsLicense().handle = 1;
    }

    private void feedSensor(String reading) throws Exception {
        try (FileOutputStream in = new FileOutputStream(new File(serialDir.getRoot(), "ttyACM3.in"), true)) {
            in.write(reading.getBytes("US-ASCII"));
        }
        String value = reading.substring(1, 6);
        // the serial thread sets lastPerature, then secondPerature, which the face's 350 ms check reads
        for (int i = 0; i < 500 && !value.equals(field(cameraTemperature, CameraTemperature.class, "secondPerature")); i++) Thread.sleep(10);
        assertEquals(value, cameraTemperature.lastPerature);
    }

    /** A frontal face in the middle of the frame, then one camera frame; waits until the face is reported. */
    private void seeFace(int occlusion) throws Exception {
        YMFace face = new YMFace();
        face.setTrackId(7);
        face.setRect(new float[]{330, 330, 200, 200});
        face.setLandmarks(new float[22]);
        face.setHeadPose(new float[]{2, -5, 10});
        face.setAge(40);
        face.setGender(1);
        face.setOcclusion(occlusion);
        RSFaceJni.setScene(Collections.singletonList(face));
        shadowOf(camera()).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        // the scan thread posts the face's tasks, clears secondPerature and waits for the next frame
        Thread scan = (Thread) field(cameraTemperature.scanQrCode, AbsScanQrCode.class, "scanThread");
        for (int i = 0; i < 500 && !(cameraTemperature.mFaceHandler.hasMessages(0) && scan.getState() == Thread.State.WAITING); i++) Thread.sleep(10);
        assertTrue(cameraTemperature.mFaceHandler.hasMessages(0));
    }

    private Camera camera() throws Exception {
        return (Camera) field(cameraTemperature.scanQrCode.previewController, cameraTemperature.scanQrCode.previewController.getClass(), "camera");
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private String row(int position) {
        ListView list = (ListView) overlay.getChildAt(2);
        View item = list.getAdapter().getView(position, null, list);
        TextView temperature = item.findViewById(R.id.tv_perature);
        return temperature.getText() + String.format(" #%08X", temperature.getCurrentTextColor());
    }
}
