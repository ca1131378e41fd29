/*
 * Stand-in for the MStar-type board's TV service (system service "tv" of the firmware), registered
 * with Robolectric's ServiceManager. It answers TvCommonManager2 from the chip state that the
 * TvManager stand-in keeps (current source), with the signal state of each input given by the test
 * or host, and the power-on source.
 */
package tvboard;

import android.os.RemoteException;

import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvApiException;
import com.telteren.android.tvapi.common.vo.InputSource;
import com.telteren.android.tvcommon.TvCommonService;
import com.telteren.android.tvcommon.TvEventClient;
import com.telteren.android.tvcommon.TvService;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

public final class MStarBoard extends TvService.TvServiceStub implements TvCommonService {

    private final boolean[] sourceStates = new boolean[InputSource.values().length];
    private final int powerOnSource;
    private final Map<String, TvEventClient.MessageReceiver> clients = new HashMap<>();

    /** Registers the board's TV service; the given inputs carry a signal. */
    public static MStarBoard install(int powerOnSource, int... inputsWithSignal) {
        MStarBoard board = new MStarBoard(powerOnSource, inputsWithSignal);
        ShadowServiceManager.addBinderService("tv", TvService.class, board);
        return board;
    }

    private MStarBoard(int powerOnSource, int... inputsWithSignal) {
        this.powerOnSource = powerOnSource;
        for (int input : inputsWithSignal) {
            sourceStates[input] = true;
        }
    }

    @Override
    public TvCommonService getTvCommon() {
        return this;
    }

    @Override
    public void setInputSource(int source) throws RemoteException {
        try {
            TvManager.getInstance().a(InputSource.values()[source]);
        } catch (TvApiException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public boolean[] getSourceStates() {
        return sourceStates.clone();
    }

    @Override
    public int getCurrentInputSource() throws RemoteException {
        try {
            return TvManager.getSourceManager().getCurrentInputSource().ordinal();
        } catch (TvApiException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public int getPowerOnSource() {
        return powerOnSource;
    }

    @Override
    public void addClient(String name, TvEventClient.MessageReceiver client) {
        clients.put(name, client);
    }
}
