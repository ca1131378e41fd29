/*
 * Stand-in for the board's "NvRAMAgent" system service (MediaTek-type NVRAM reader of the firmware),
 * registered with Robolectric's ServiceManager. It serves NVRAM records; record 59 holds the HDMI-in
 * format at byte 107 (0 800x600, 1 1024x768, 2 1280x720, 3 1280x1024, other 1920x1080).
 */
package tvboard;

import android.os.Binder;
import android.os.ServiceManager;

import com.meltevan.playcore.player.ruianplayer.NvRamAgent;

import org.robolectric.shadows.ShadowServiceManager;


import java.util.HashMap;
import java.util.Map;

public final class NvRamAgentStandIn extends NvRamAgent.Stub {

    private final Map<Integer, byte[]> records = new HashMap<>();

    public static NvRamAgentStandIn install(int hdmiInFormat) {
        NvRamAgentStandIn agent = new NvRamAgentStandIn();
        byte[] record = new byte[512];
        record[107] = (byte) hdmiInFormat;
        agent.records.put(59, record);
        ShadowServiceManager.addBinderService("NvRAMAgent", NvRamAgent.class, agent);
        // the client asks the binder for the service under the descriptor "NvRAMAgent"
        ((Binder) ServiceManager.getService("NvRAMAgent")).attachInterface(agent, "NvRAMAgent");
        return agent;
    }

    private NvRamAgentStandIn() {
    }

    @Override
    public byte[] readNvRamData(int record) {
        byte[] data = records.get(record);
        return data == null ? null : data.clone();
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }
}
