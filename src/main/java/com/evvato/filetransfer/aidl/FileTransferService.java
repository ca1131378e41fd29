/*
 * Defines a four-call remote interface (stopTask, register, unregister, getToken) together with a
 * Binder stub whose proxy turns each call into a transaction. A caller gets an implementation from
 * asInterface, either the local object in the same process or a proxy around the remote binder.
 * Each proxy method writes the interface token and its arguments, sends them with the method's
 * transaction code, rethrows any exception the service sent back, and then reads the result if
 * there is one.
 */
package com.evvato.filetransfer.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FileTransferService extends android.os.IInterface
{
	
	abstract class FileTransferServiceStub extends Binder implements FileTransferService
	{
		
		/**
		 * 
		 * Cast an IBinder object into a FileTransferService
		 * interface, generating a proxy if needed.
		 */
		public static FileTransferService asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// The literal equals DESCRIPTOR, so an in-process object registered under that
			// descriptor is returned directly and skips parceling.
			IInterface iin = obj.queryLocalInterface("com.evvato.filetransfer.aidl.IService");
			if (((iin != null) && (iin instanceof FileTransferService)))
			{
				return ((FileTransferService) iin);
			}
			// Any other non-null binder gets a proxy, and every call on it then crosses processes.
			return new FileTransferServiceProxy(obj);
		}
		
		private static class FileTransferServiceProxy implements FileTransferService
		{
			
			private IBinder remote;
			
			FileTransferServiceProxy(IBinder remote)
			{
				this.remote = remote;
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void stopTask(java.lang.String reportID) throws RemoteException
			{
				// Every proxy call follows this shape: obtain two parcels, write the token first
				// so the receiving side can check the interface, transact, call readException so
				// that a failure sent back by the service is thrown here, and recycle both parcels
				// in finally even when an exception is thrown.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(reportID);
					remote.transact(TRANSACTION_stopTask, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void register(java.lang.String from, java.lang.String url) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(from);
					_data.writeString(url);
					remote.transact(TRANSACTION_register, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public IBinder asBinder()
			{
				return remote;
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public int unregister(java.lang.String from, java.lang.String url) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(from);
					_data.writeString(url);
					remote.transact(TRANSACTION_unregister, _data, _reply, 0);
					_reply.readException();
					// The int is read only after readException, because the reply begins with the
					// exception marker.
					int _result = _reply.readInt();
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public java.lang.String getToken() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getToken, _data, _reply, 0);
					_reply.readException();
					// The session token comes back as a string, and that string may be null if the
					// service wrote one.
					java.lang.String _result = _reply.readString();
					return _result;
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
		}
		
		/**
		 * The service side checks the interface token against this descriptor, so the string has
		 * to match what the remote implementation expects.
		 */
		private static final String DESCRIPTOR = "com.evvato.filetransfer.aidl.IService";
		
		/**
		 * These codes must equal the ones the remote side dispatches on: getToken is
		 * FIRST_CALL_TRANSACTION, register is +1, unregister is +3, and stopTask is +5.
		 */
		private static final int TRANSACTION_stopTask = (IBinder.FIRST_CALL_TRANSACTION + 5);
		
		private static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 1);
		
		private static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 3);
		
		private static final int TRANSACTION_getToken = (IBinder.FIRST_CALL_TRANSACTION);
		
	}
	
	/**
	 * 
	 * 停止任务
	 * 
	 * @param reportID
	 * @throws RemoteException
	 */
	public void stopTask(java.lang.String reportID) throws RemoteException;
	
	/**
	 * 
	 * 注册下载任务。
	 * 
	 * @param from
	 *            任务标识
	 * @param url
	 *            下载地址
	 * @throws RemoteException
	 */
	public void register(java.lang.String from, java.lang.String url) throws RemoteException;
	
	/**
	 * 
	 * 注销下载任务。
	 * 
	 * @param from
	 *            任务标识
	 * @param url
	 *            下载地址
	 * @throws RemoteException
	 */
	public int unregister(java.lang.String from, java.lang.String url) throws RemoteException;
	
	/**
	 * 
	 * 获取当前会话的sessionId.
	 * 
	 * 
	 * @return String sessionId
	 * @throws RemoteException
	 */
	public java.lang.String getToken() throws RemoteException;
}
