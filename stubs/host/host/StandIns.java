/*
 * Starts and stops the stand-ins of the outside programs the app talks to (see README: stubs/).
 */
package host;

import android.app.Application;

import com.evvato.icsserver.IcsServerStandIn;
import com.evvato.netservice.NetServiceStandIn;
import com.meltevan.logserver.LogServerStandIn;

import device.LogBuffer;

import java.io.File;

public final class StandIns {

    private static IcsServerStandIn icsServer;
    private static LogServerStandIn logServer;

    public static void start(Application app) throws Exception {
        LogBuffer.attach();
        logServer = LogServerStandIn.start(9103);
        NetServiceStandIn.install(app);
        icsServer = IcsServerStandIn.start(new File("stubs/data/ics"), new File("stubs/data/server"), 9105);
    }

    public static void stop() {
        NetServiceStandIn.get().shutdown();
        icsServer.stop();
        logServer.stop();
    }
}
