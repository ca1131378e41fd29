package com.example.playdispatch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;

import com.SecondDisplayManager;
import com.app.remote.screenshot.ScreenshotService;
import com.evvato.winallplayer.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDisplayManager;

/** A bound client asks the service for the second screen and gets its bitmap. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SecondServiceTest {
    private static final String DESCRIPTOR = "com.evvato.screenshot.aidl.ISecondShotAidlInterface";

    @Test
    public void returnsBitmapOfSecondScreen() throws Exception {
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        Application app = RuntimeEnvironment.getApplication();
        AppContext.player = new SecondDisplayManager();
        AppContext.player.showSecondScreen(app);
        IBinder binder = Robolectric.buildService(SecondService.class).create().get().onBind(new Intent());

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(1, reply.readInt()); // a bitmap follows
        // a client in this process gets the same answer as an object: the portrait screen upright
        Bitmap bitmap = ((ScreenshotService) binder.queryLocalInterface(DESCRIPTOR)).getScreenshot();
        AppContext.player = null;
        assertEquals(1920, bitmap.getHeight());
    }
}
