/*
 * Wraps a Binder for a second remote interface that declares no calls beyond asBinder. asInterface
 * returns the local object when the binder comes from the same process, and otherwise it returns a
 * proxy that only holds the binder.
 */
package com.evvato.filetransfer.aidl;

import android.os.Binder;
import android.os.IBinder;

public interface TransferServiceAidl extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class TransferServiceAidlStub extends Binder implements TransferServiceAidl
	{
		/**
		 * Cast an IBinder object into a TransferServiceAidl
		 * interface, generating a proxy if needed.
		 */
		public static TransferServiceAidl asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// queryLocalInterface returns an object only for an in-process binder registered under
			// this descriptor.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof TransferServiceAidl)))
			{
				return ((TransferServiceAidl) iin);
			}
			return new TransferServiceAidlProxy(obj);
		}
		
		/**
		 * The proxy has no methods that send transactions, and asBinder simply returns the wrapped
		 * binder.
		 */
		private static class TransferServiceAidlProxy implements TransferServiceAidl
		{
			private IBinder mRemote;
			
			TransferServiceAidlProxy(IBinder remote)
			{
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}
		}
		
		private static final String DESCRIPTOR = "com.evvato.filetransfer.aidl.ITransferServiceAidl";
	}
}
