/*
 * Keeps a single connection to the remote file transfer service and tracks one broadcast receiver
 * for each transfer, keyed by "from&&url". bind stores the context and binds the service. On
 * connection the manager wraps the binder and registers a state listener with the session token.
 * register creates the receiver, queues the key in pendingQueue and asks the service to start. If
 * the service disconnects, the manager rebinds, and the next state broadcast with code 10 or 3
 * re-registers every tracked key. cancelAll, cancel, removeListener and release unregister
 * transfers and release their receivers.
 */
package com.evvato.filetransfer.consts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.m.logdb.LogManager;
import com.util.IntentResolver;
import com.evvato.filetransfer.aidl.FileTransferService;
import com.evvato.filetransfer.mutil.FileTransferBroadCastRecevice;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileTransferManager implements TransferCanceller
{
	
	/**
	 * Created on the first getInstance call, and set back to null by release so that the next call
	 * builds a new manager with no context.
	 */
	private static FileTransferManager instance;
	
	private Context context;
	
	private FileTransferService service;
	
	private FileTransferManager()
	{
		
	}
	
	/**
	 * Set when the service connection drops, and cleared by the first state broadcast with code 10
	 * or 3, which triggers re-registration.
	 */
	private boolean disconnected = false;
	
	private ServiceConnection connection = new ServiceConnection()
	{
		// 服务绑定成功的回调
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// service has to be assigned before getSessionId runs, because getSessionId calls
			// getToken on it.
			service = FileTransferService.FileTransferServiceStub.asInterface(binder);
			stateReceiver.register(context, getSessionId());
		}
		
		// 服务掉绑的回调
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			disconnected = true;
			service = null;
			if (context != null)
			{
				bind(context);
			}
		}
	};
	
	// 下载状态监听
	private FileStateBroadcastReceiver stateReceiver = new FileStateBroadcastReceiver()
	{
		
		@Override
		public void onStateChanged(int state, int onelinesize, int startindex)
		{
			
			if (isFinishedState(state) && disconnected)
			{
				disconnected = false;
				synchronized (receivers)
				{
					Iterator<Map.Entry<String, FileTransferBroadCastRecevice>> it = receivers.entrySet().iterator();
					while (it.hasNext())
					{
						Map.Entry<String, FileTransferBroadCastRecevice> et = it.next();
						String key = et.getKey();
						String from = key.substring(0, key.indexOf("&&"));
						String url = key.substring(key.indexOf("&&") + 2, key.length());
						
						try
						{
							service.register(from, url);
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
	
	private boolean isFinishedState(int state)
	{
		// Only state codes 10 and 3 count here.
		return state == 10 || state == 3;
	}
	
	private String getSessionId()
	{
		try
		{
			return service.getToken();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An empty token is returned on any failure, including a null service.
			return "";
		}
	}
	
	/**
	 * Maps each "from&&url" key to its receiver, and the map is locked on itself wherever it is
	 * read or changed.
	 */
	private Map<String, FileTransferBroadCastRecevice> receivers = new HashMap<String, FileTransferBroadCastRecevice>();
	
	/**
	 * On a flush, each queued key is split back into from and url and registered with the service
	 * again.
	 */
	private BatchQueue<String> pendingQueue = new BatchQueue<String>()
	{
		@Override
		public void consume(List<String> items)
		{
			for (String s : items)
			{
				String[] sa = s.split("&&");
				try
				{
					service.register(sa[0], sa[1]);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static FileTransferManager getInstance()
	{
		if (instance == null)
		{
			instance = new FileTransferManager();
		}
		return instance;
	}
	
	/**
	 * 取消所有传输任务
	 */
	public void cancelAll()
	{
		if (service == null)
		{
			return;
		}
		try
		{
			synchronized (receivers)
			{
				for (Map.Entry<String, FileTransferBroadCastRecevice> en : receivers.entrySet())
				{
					// A NullPointerException for one entry is ignored, so the remaining entries
					// are still unregistered and released.
					String[] sa = en.getKey().split("&&");
					try
					{
						service.unregister(sa[0], sa[1]);
						
						FileTransferBroadCastRecevice recevice = en.getValue();
						if (recevice != null)
						{
							recevice.release();
						}
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
					catch (NullPointerException e)
					{
					}
				}
			}
		}
		catch (ConcurrentModificationException e)
		{
			e.printStackTrace();
			// If the map changes during iteration, the whole pass starts over from the beginning.
			cancelAll();
		}
		
		// The map is cleared after the loop, outside the lock, so any keys added in between are
		// dropped as well.
		receivers.clear();
	}
	
	/**
	 * 停止正在进行的下载任务
	 * 
	 * @param reportId
	 *            传递给 {@link #register(String, String, TransferCallback)}
	 *            中的from的值
	 */
	public void stopTask(String reportId)
	{
		if (service == null)
		{
			return;
		}
		try
		{
			service.stopTask(reportId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void stopTransfer(String from, String url)
	{
		synchronized (receivers)
		{
			// The key is removed from the map and from the pending queue, and the receiver is
			// disposed, without any call to the service.
			FileTransferBroadCastRecevice recevice = receivers.remove(from + "&&" + url);
			
			pendingQueue.remove(from + "&&" + url);
			if (recevice != null)
			{
				recevice.dispose();
			}
		}
	}
	
	public boolean bind(Context context)
	{
		try
		{
			Intent intent = new Intent();
			intent.setPackage("com.evvato.netservice");
			intent.setAction("com.evvato.NiisFileTransferService");
			this.context = context;
			
			// An explicit intent is used when one resolves, and otherwise the implicit package and
			// action intent is used.
			Intent explicitIntent = IntentResolver.createExplicitIntent(context, intent);
			if (explicitIntent != null)
			{
				return context.bindService(explicitIntent, connection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 注册监听
	 * 
	 * @param from
	 *            需要监听哪个任务的ID
	 * 
	 * @param url
	 *            服务器下载的url地址
	 * 
	 * @param transferCallback
	 *            回调
	 * 
	 * @return boolean 返回调用是否成功，如果false，建议调用这个方法前先尝试是否需要bind一下service
	 * @see FileTransferManager#bindService(Context)
	 */
	public boolean register(String from, String url, TransferCallback transferCallback)
	{
		try
		{
			// 如果service检测到服务是空的，那么将会去绑定服务
			if (service == null)
			{
				// When the manager is not yet bound, it starts binding and returns false, and the
				// caller retries after the connection arrives; a null context makes bind return
				// false.
				bind(context);
				return false;
			}
			synchronized (receivers)
			{
				// Only the first registration of a key creates a receiver, queues the key and
				// calls the service; later callbacks for the same key are simply added to the
				// existing receiver.
				if (receivers.get(from + "&&" + url) == null)
				{
					FileTransferBroadCastRecevice recevice = new FileTransferBroadCastRecevice(this, getSessionId());
					recevice.addListener(transferCallback);
					receivers.put(from + "&&" + url, recevice);
					
					pendingQueue.enqueue(from + "&&" + url);
					recevice.register(context, from, url);
					
					service.register(from, url);
				}
				else
				{
					FileTransferBroadCastRecevice recevice = receivers.get(from + "&&" + url);
					recevice.addListener(transferCallback);
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (NullPointerException e)
		{
			return false;
		}
		return true;
	}
	
	public void cancelAll2()
	{
		LogManager.info("aidl", "挂起任务 ");
		synchronized (receivers)
		{
			// Each tracked key is unregistered from the service, but its receiver stays in the
			// map.
			for (String s : receivers.keySet())
			{
				String[] sa = s.split("&&");
				try
				{
					service.unregister(sa[0], sa[1]);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Keys still waiting in pendingQueue are moved to the flusher, which registers them again
		// on its tick.
		pendingQueue.flush();
		
	}
	
	public void cancel(String from, String url)
	{
		if (service == null)
		{
			return;
		}
		try
		{
			try
			{
				service.unregister(from, url);
			}
			catch (NullPointerException e)
			{
			}
			
			FileTransferBroadCastRecevice recevice;
			synchronized (receivers)
			{
				// The receiver is taken out of the map under the lock and released after the lock
				// is dropped.
				recevice = receivers.remove(from + "&&" + url);
			}
			
			if (recevice != null)
			{
				recevice.release();
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 移除某一个监听
	 * 
	 * @param from
	 *            需要监听哪个任务的ID
	 * @param url
	 *            服务器下载的url地址
	 * @param transferCallback
	 *            回调
	 */
	public void removeListener(String from, String url, TransferCallback transferCallback)
	{
		if (service == null)
		{
			return;
		}
		try
		{
			LogManager.info("aidl", "移除监听 " + from + url);
			
			synchronized (receivers)
			{
				FileTransferBroadCastRecevice recevice = receivers.get(from + "&&" + url);
				
				// An unknown key leaves recevice null, and the NullPointerException caught below
				// makes the call do nothing.
				recevice.removeListener(transferCallback);
				
				/**
				 * 如果监听者是空的，那么释放所有资源
				 */
				if (recevice.hasNoListeners())
				{
					// When the last listener goes, the receiver is released, the service is told
					// to unregister, and the key is removed from both the map and the queue.
					recevice.release();
					
					service.unregister(from, url);
					
					receivers.remove(from + "&&" + url);
					
					pendingQueue.remove(from + "&&" + url);
					
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			
		}
	}
	
	/**
	 * 绑定文件传输服务
	 * 
	 * @see #register(String, String, TransferCallback)
	 * @see #removeListener(String, String, TransferCallback)
	 * @see #stopTask(String)
	 * @return 是否启动成功
	 */
	public boolean bindService(Context context)
	{
		// Does the same as bind but skips explicit-intent resolution and lets exceptions reach the
		// caller.
		Intent intent = new Intent();
		intent.setPackage("com.evvato.netservice");
		intent.setAction("com.evvato.NiisFileTransferService");
		this.context = context;
		
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 释放所有资源，并且停止掉所有任务（包括已经注册的监听）
	 * 
	 * @see #cancelAll()
	 * @see #removeListener(String, String, TransferCallback)
	 * @see #stopTask(String)
	 */
	public void release()
	{
		// cancelAll runs first while the service is still bound; after that the state receiver is
		// removed, the service is unbound, and the context and singleton are cleared.
		cancelAll();
		if (stateReceiver != null)
		{
			stateReceiver.unregister();
		}
		if (connection != null && context != null)
		{
			context.unbindService(connection);
		}
		context = null;
		instance = null;
	}
}
