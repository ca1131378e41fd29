/*
 * Stand-in for the MStar-type TV service's binder interface (system service "tv" of the board
 * firmware). The service runs in the firmware; a board stand-in registers a TvServiceStub.
 */
package com.telteren.android.tvcommon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface TvService extends IInterface {
    String DESCRIPTOR = "com.telteren.android.tvcommon.TvService";

    TvCommonService getTvCommon() throws RemoteException;

    abstract class TvServiceStub extends Binder implements TvService {
        protected TvServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service of a binder; the TV service is local to this process in the stand-in. */
        public static TvService asInterface(IBinder binder) {
            return binder == null ? null : (TvService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
