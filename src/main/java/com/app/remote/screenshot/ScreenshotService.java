/*
 * Binder interface for a service that returns one screenshot bitmap. Stub is the service side: it
 * registers itself under a descriptor string and handles one transaction. For that transaction it
 * checks the caller's interface token, calls the subclass's getScreenshot(), and writes the
 * result. The reply holds a no-exception header, then either flag 1 followed by the parcelled
 * bitmap or just 0 for null; a client must read it in that order.
 */
package com.app.remote.screenshot;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 截屏的服务
 * */

public interface ScreenshotService extends IInterface {

    Bitmap getScreenshot();

    abstract class Stub extends Binder implements ScreenshotService {

        /**
         * Must match the token the client writes, or enforceInterface() throws SecurityException.
         */
        private static final String DESCRIPTOR = "com.evvato.screenshot.aidl.ISecondShotAidlInterface";
        /**
         * The first code available for user transactions, and the only one this stub handles.
         */
        static final int TRANSACTION_getBitmap = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getBitmap:
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap bitmap = this.getScreenshot();
                    reply.writeNoException();
                    if (bitmap != null) {
                        reply.writeInt(1);
                        // The flag marks the bitmap as a return value when it is written into the
                        // reply.
                        bitmap.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

    }
}
