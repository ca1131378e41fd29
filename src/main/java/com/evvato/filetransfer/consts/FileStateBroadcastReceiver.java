package com.evvato.filetransfer.consts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 网络服务连接状态广播（CMD_STATE_ACTION）的接收器：state 10、3 为已连接，2、-3 为断开
 */
public abstract class FileStateBroadcastReceiver extends BroadcastReceiver
{
	
	private Context context;
	
	public abstract void onStateChanged(int state, int reCount, int waitTime);
	
	public void register(Context context, String token)
	{
		this.context = context;
		context.registerReceiver(this, new IntentFilter("CMD_STATE_ACTION"), "com.permission.MyBroadcast", null);
	}
	
	public void unregister()
	{
		if (context != null)
		{
			context.unregisterReceiver(this);
			context = null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		onStateChanged(intent.getIntExtra("state", 0), intent.getIntExtra("reCount", -1), intent.getIntExtra("waitTime", -1));
	}
}
