/*
 * Starts and stops the stand-ins of the outside programs the app talks to (see README: stubs/).
 */
package host;

import android.app.Application;

import com.evvato.icsserver.IcsServerStandIn;
import com.evvato.netservice.NetServiceStandIn;

import java.io.File;

public final class StandIns {

    private static IcsServerStandIn icsServer;

    public static void start(Application app) throws Exception {
        NetServiceStandIn.install(app);
        icsServer = IcsServerStandIn.start(new File("stubs/data/ics"), new File("stubs/data/server"), 9105);
    }

    public static void stop() {
        NetServiceStandIn.get().shutdown();
        icsServer.stop();
    }
}
