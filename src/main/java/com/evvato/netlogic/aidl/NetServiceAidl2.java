/*
 * Binder client for a service with two calls: send, which delivers a ByteArrayData parcelable, and
 * isReady, which asks whether the service can take work. asInterface returns the same-process
 * object when one is registered under the descriptor, and otherwise a proxy. The proxy marshals
 * each call into Parcels under transaction codes 1 and 2, so the service side must read the same
 * layout in the same order.
 */
package com.evvato.netlogic.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NetServiceAidl2 extends IInterface {
    public abstract static class NetServiceStub extends Binder implements NetServiceAidl2 {
        public static NetServiceAidl2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local object found under this descriptor is used directly, skipping Parcel
            // marshalling.
            IInterface iface = binder.queryLocalInterface("com.evvato.netlogic.aidl.INetServiceAidl");
            if (iface != null && (iface instanceof NetServiceAidl2)) {
                return (NetServiceAidl2) iface;
            }
            return new NetServiceProxy(binder);
        }

        private static class NetServiceProxy implements NetServiceAidl2 {
            private IBinder remote;

            NetServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void send(ByteArrayData data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.evvato.netlogic.aidl.INetServiceAidl");
                    // A leading 1 or 0 tells the receiver whether a parcelable follows, so null
                    // can be sent without a body.
                    if (data != null) {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, so the reply is filled before transact
                    // returns.
                    remote.transact(1, parcel, reply, 0);
                    // Rethrows any exception the service wrote into the reply, before anything
                    // else is read from it.
                    reply.readException();
                } finally {
                    // Both parcels return to the pool in every case, including when transact or
                    // readException throws.
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.evvato.netlogic.aidl.INetServiceAidl");
                    remote.transact(2, parcel, reply, 0);
                    reply.readException();
                    // The boolean travels as an int, and any non-zero value counts as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    void send(ByteArrayData data) throws RemoteException;

    boolean isReady() throws RemoteException;
}
