/*
 * Starts and stops the stand-ins of the outside programs the app talks to (see README: stubs/).
 */
package host;

import android.app.Application;

import com.evvato.icsserver.IcsServerStandIn;
import com.evvato.netservice.NetServiceStandIn;
import com.evvato.rtda.RtdaServerStandIn;
import com.feixian.QrServerStandIn;
import com.meltevan.logserver.LogServerStandIn;

import device.LogBuffer;
import mediaengine.MediaEngineStandIn;

import java.io.File;

public final class StandIns {

    private static IcsServerStandIn icsServer;
    private static LogServerStandIn logServer;
    private static RtdaServerStandIn rtdaServer;
    private static QrServerStandIn qrServer;

    public static void start(Application app) throws Exception {
        LogBuffer.attach();
        MediaEngineStandIn.install();
        logServer = LogServerStandIn.start(9103);
        rtdaServer = RtdaServerStandIn.install(app);
        qrServer = QrServerStandIn.install(app);
        NetServiceStandIn.install(app);
        icsServer = IcsServerStandIn.start(new File("stubs/data/ics"), new File("stubs/data/server"), 9105);
    }

    public static void stop() throws Exception {
        NetServiceStandIn.get().shutdown();
        icsServer.stop();
        logServer.stop();
        rtdaServer.stop();
        qrServer.stop();
    }
}
