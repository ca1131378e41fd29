package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.evvato.netservice.NetServiceStandIn;
import com.example.playdispatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** SecondActivity shows its status screen and fetches the playlist when the server pushes 276.94. */
@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
    @Test
    public void statusScreenThenPlaylistFetchOnPush() {
        Application app = RuntimeEnvironment.getApplication();
        NetServiceStandIn.install(app);
        ActivityController<SecondActivity> controller = Robolectric.buildActivity(SecondActivity.class).setup();
        SecondActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetServiceStandIn.LOGIN_DELAY_MS));
        assertEquals(app.getString(R.string.unauthorized), ((TextView) activity.findViewById(R.id.authorization)).getText().toString());
        assertEquals("T00000001", ((TextView) activity.findViewById(R.id.id)).getText().toString());

        SessionState.active = false;
        NetServiceStandIn.get().push(276, 94);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionState.active); // set once TPL, TL and PL files came back through the net service
        controller.pause().stop();
        NetServiceStandIn.get().shutdown();
    }
}
