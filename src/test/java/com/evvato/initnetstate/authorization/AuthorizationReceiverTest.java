package com.evvato.initnetstate.authorization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evvato.netservice.NetServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The terminal's authorization arrives as broadcast 273.1 once the net service has logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorizationReceiverTest {
    @Test
    public void serverRefusesThisTerminal() {
        Application app = RuntimeEnvironment.getApplication();
        NetServiceStandIn.install(app, new File("stubs/data/server"), new File("stubs/data/netservice.properties"));
        final List<Integer> codes = new ArrayList<>();
        AuthorizationReceiver receiver = new AuthorizationReceiver() {
            @Override
            public void onAuthorizationResult(int code) {
                codes.add(code);
            }
        };
        receiver.register(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetServiceStandIn.LOGIN_DELAY_MS));
        receiver.unregister();
        NetServiceStandIn.get().shutdown();
        assertEquals("[5]", codes.toString());
    }
}
