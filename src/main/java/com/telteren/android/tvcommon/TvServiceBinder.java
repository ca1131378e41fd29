package com.telteren.android.tvcommon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class TvServiceBinder {
	public static interface ServiceStateListener {
		public boolean onStateChanged(int status);
	}
	
	private static TvService tvService = null;
	private static TvServiceBinder.ServiceStateListener stateListener = null;

	static {
		new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName serviceName, IBinder service) {
				Log.d("TvServiceBinder", "onServiceConnected()");
				// State 0 is reported on connect and 1 on disconnect. On disconnect tvService is
				// cleared, so getTvService returns null until the service connects again.
				tvService = TvService.TvServiceStub.asInterface(service);
				if (stateListener != null) {
					stateListener.onStateChanged(0);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d("TvServiceBinder", "onServiceDisconnected()");
				tvService = null;
				if (stateListener != null) {
					stateListener.onStateChanged(1);
				}
			}

		};
	}

	/**
	 * May return null. TvCommonManager2 treats null as a missing service and throws.
	 */
	public static TvService getTvService() {

		if (tvService == null) {
			Log.i("TvServiceBinder", "getTvService() returns null!");
		}

		return tvService;
	}

	/**
	 * True only on API 25 and above when environment option 4 reads 0. A failed query yields 3,
	 * which gives false.
	 */
	public static boolean isSupported() {
		int ENVkey = 4;
		boolean hasMethod = false;

		if (Build.VERSION.SDK_INT >= 25){
			hasMethod = true;
			// the environment option is only queried on API 25 and above
			int ENVvalue = TvCommonManager2.getEnvOption(ENVkey);
			if (ENVvalue != 0)
				hasMethod = false;
		}
		return hasMethod;
	}

}
