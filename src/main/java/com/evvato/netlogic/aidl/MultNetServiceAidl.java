/*
 * Binder interface whose stub only turns an IBinder into this interface. A same-process
 * implementation registered under the descriptor is returned as it is; otherwise a proxy wraps the
 * binder. The proxy declares no calls beyond asBinder.
 */
package com.evvato.netlogic.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface MultNetServiceAidl extends IInterface {
    public abstract static class MultNetServiceStub extends Binder implements MultNetServiceAidl {
        public static MultNetServiceAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface("com.evvato.netlogic.aidl.IMultNetServiceAidl");
            // queryLocalInterface finds an object only when the binder lives in this process under
            // this descriptor, so no proxy is needed then.
            if (iface != null && (iface instanceof MultNetServiceAidl)) {
                return (MultNetServiceAidl) iface;
            }
            return new MultNetServiceProxy(binder);
        }

        private static class MultNetServiceProxy implements MultNetServiceAidl {
            private IBinder remote;

            MultNetServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

    }
}
