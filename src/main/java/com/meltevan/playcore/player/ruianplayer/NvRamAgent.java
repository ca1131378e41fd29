package com.meltevan.playcore.player.ruianplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the binder interface for the "NvRAMAgent" system service. Only reading is
 * declared.
 */
public interface NvRamAgent extends IInterface {
    public abstract byte[] readNvRamData(int msg) throws RemoteException;

    public static abstract class Stub extends Binder implements NvRamAgent {
        /**
         * Returns null for a null binder. Returns the local object when the service is in this
         * process, otherwise a proxy that sends calls over binder.
         */
        public static NvRamAgent asInterface(IBinder obj) {
            if (obj == null) return null;

            IInterface iface = obj.queryLocalInterface("NvRAMAgent");
            if (iface != null && iface instanceof NvRamAgent) {
                return (NvRamAgent) iface;
            }
            return new Proxy2(obj);
        }

        private static class Proxy2 implements NvRamAgent {
            private IBinder remote;

            Proxy2(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public byte[] readNvRamData(int msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("NvRAMAgent");
                    data.writeInt(msg);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
