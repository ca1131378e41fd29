package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvato.winallplayer.AppContext;
import com.example.playdispatch.R;
import com.meltevan.preference.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;

/** The second display shows the status fields, follows MainActivity's messages and is captured. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SecondDisplayManagerTest {
    @Test
    public void showsStatusThenRootViewAndCapturesIt() {
        // the display is there before AppContext.onCreate counts them
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.setValue(app, "niis_ID", "T00000001");
        SecondDisplayManager manager = new SecondDisplayManager();
        manager.showSecondScreen(app);
        Dialog presentation = ShadowDialog.getLatestDialog();
        assertTrue(presentation.isShowing());

        manager.handler.sendEmptyMessage(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.unauthorized), ((TextView) presentation.findViewById(R.id.authorization)).getText().toString());
        assertEquals("T00000001", ((TextView) presentation.findViewById(R.id.id)).getText().toString());

        View secondView = new View(app);
        manager.handler.obtainMessage(1, secondView).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(secondView, ((ViewGroup) presentation.findViewById(android.R.id.content)).getChildAt(0));

        // no orientation set: portrait, content turned by 90, the capture turned back to 1080 x 1920
        assertEquals(1080, manager.captureScreen().getWidth());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "secondScreen.png").length() > 0);
    }
}
