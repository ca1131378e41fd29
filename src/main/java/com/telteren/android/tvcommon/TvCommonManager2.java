/*
 * Wraps a remote TV common service as a process-wide singleton, forwarding input-source calls and
 * fanning service events out to in-process listeners. The private constructor gets the service
 * through TvServiceBinder or from ServiceManager, builds a Handler on a looper, then registers
 * itself as a client so the service can push messages. Each pushed message enters dispatchMessage,
 * is copied onto that handler, and handleMessage routes it by msg.what range to one typed listener
 * list. For every range except the 7000s and 9000s it then also goes to the deprecated
 * TvEventListener list. Each listener list is guarded by locking on the list object itself.
 */
package com.telteren.android.tvcommon;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvException;
import com.telteren.android.tvapi.common.listener.TvEventListener;
import com.telteren.android.tvapi.common.vo.DbSetting;
import com.telteren.android.tvapi.common.vo.InputSource;
import com.telteren.android.tvcommon.callback.TvEventCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TvCommonManager2 extends TvEventClient.MessageReceiver {

	static {
		int initFlag = DbSetting.initFlag;
	}
	
	/**
	 * Static so it works without an instance, because TvServiceBinder.isSupported calls it before
	 * the constructor has chosen how to reach the service. On TvException it returns 3, so a
	 * failed query never reads as 0.
	 */
	public static int getEnvOption(int option) {
		int envOptions;
		try {
			envOptions = TvManager.getInstance().getEnvOptions(option);
		} catch (TvException e) {
			e.printStackTrace();
			envOptions = 3;
		}
		return envOptions;
	}
	
	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully constructed object to
	 * other threads.
	 */
	static volatile TvCommonManager2 instance = null;
	/**
	 * Maps environment option ids to their names and is filled once by initEnvOptionNames during
	 * construction.
	 */
	private final HashMap<Integer, String> envOptionNames;

	/**
	 * Static but assigned only in the constructor; every service call in this class goes through
	 * it.
	 */
	private static TvCommonService tvService;
	/**
	 * Stays null if no looper is found, and while it is null dispatchMessage drops incoming
	 * messages.
	 */
	private EventDispatchHandler eventHandler;
	
	@Deprecated
	private ArrayList<TvEventListener> legacyListeners;

	private ArrayList<TvEventCallback> callbackListeners;
	
	/**
	 * Each list receives one msg.what band, with exclusive bounds: generalListeners 1–998,
	 * modeListeners 1001–1998, signalListeners 2001–2998, audioListeners 3001–3998,
	 * screenListeners 4001–4998, pictureListeners 5001–5998, timingListeners 6001–6998,
	 * inputSourceListeners 7001–7998 and powerListeners 9001–9998.
	 */
	private ArrayList<GeneralEventListener> generalListeners;
	private ArrayList<ModeEventListener> modeListeners;
	private ArrayList<SignalEventListener> signalListeners;
	private ArrayList<PowerEventListener> audioListeners;
	private ArrayList<TimingEventListener> screenListeners;
	private ArrayList<PictureEventListener> pictureListeners;
	private ArrayList<AudioEventListener> timingListeners;

	private ArrayList<InputSourceEventListener> inputSourceListeners;
	private ArrayList<ScreenEventListener> powerListeners;


	/**
	 * All listener interfaces share one onEvent shape. EventDispatchHandler picks the interface by
	 * msg.what range and ignores the boolean each listener returns.
	 */
	public interface GeneralEventListener {
		public boolean onEvent(int msgType, int int1, int int2, Object obj);
	};

	public interface ModeEventListener {
		public boolean onEvent(int msgType, int int1, int int2, Object obj);
	};

	public interface SignalEventListener {
		public boolean onEvent(int msgType, int int1, int int2, Object obj);
	};

	public interface PowerEventListener {
		public boolean onEvent(int msgType, int int1, int int2, Object obj);
	};

	public interface TimingEventListener {
		public boolean onEvent(int msgType, int int1, int int2, Object obj);
	};

	public interface PictureEventListener {
		public boolean onEvent(int msgType, int int1, int int2, Object obj);
	};

	public interface AudioEventListener {
		public boolean onEvent(int msgType, int int1, int int2, Object obj);
	};


	public interface InputSourceEventListener {
		public boolean onEvent(int msgType, int int1, int int2, Object obj);
	};

	public interface ScreenEventListener {
		public boolean onEvent(int msgType, int int1, int int2, Object obj);
	};

	/**
	 * Runs on the looper chosen in the constructor, so every listener callback executes on that
	 * looper's thread and not on the thread that delivered the message.
	 */
	private class EventDispatchHandler extends Handler {
		EventDispatchHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Iterator it;
			// The bounds are exclusive, so 0, 999, 1000, 1999 and every value from 8000 to 9000
			// match no typed list. For example, what=2002 goes to signalListeners and then reaches
			// the switch below, which calls onNoAvSignal. By contrast, what=8500 skips every list
			// and is logged as unknown.
			if((msg.what > 0) && (msg.what < 999)) {
				// The list lock is held for the whole loop, so register or unregister calls from
				// other threads wait until dispatch finishes.
				synchronized (generalListeners) {
					it = generalListeners.iterator();

					while (it.hasNext()) {
						GeneralEventListener listener = (GeneralEventListener) it.next();
						listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
					}
				}
			} else if((msg.what > 1000) && (msg.what < 1999)) {
				synchronized (modeListeners) {
					it = modeListeners.iterator();

					while (it.hasNext()) {
						ModeEventListener listener = (ModeEventListener) it.next();
						listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
					}
				}
			} else if((msg.what > 2000) && (msg.what < 2999)) {
				synchronized (signalListeners) {
					it = signalListeners.iterator();

					while (it.hasNext()) {
						SignalEventListener listener = (SignalEventListener) it.next();
						listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
					}
				}
			} else if((msg.what > 3000) && (msg.what < 3999)) {
				synchronized (audioListeners) {
					it = audioListeners.iterator();

					while (it.hasNext()) {
						PowerEventListener listener = (PowerEventListener) it.next();
						listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
					}
				}
			} else if((msg.what > 4000) && (msg.what < 4999)) {
				synchronized (screenListeners) {
					it = screenListeners.iterator();

					while (it.hasNext()) {
						TimingEventListener listener = (TimingEventListener) it.next();
						listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
					}
				}
			} else if((msg.what > 5000) && (msg.what < 5999)) {
				synchronized (pictureListeners) {
					it = pictureListeners.iterator();

					while (it.hasNext()) {
						PictureEventListener listener = (PictureEventListener) it.next();
						listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
					}
				}
			} else if((msg.what > 6000) && (msg.what < 6999)) {
				synchronized (timingListeners) {
					it = timingListeners.iterator();

					while (it.hasNext()) {
						AudioEventListener listener = (AudioEventListener) it.next();
						listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
					}
				}
			} else if((msg.what > 7000) && (msg.what < 7999)) {
				synchronized (inputSourceListeners) {
					it = inputSourceListeners.iterator();

					while (it.hasNext()) {
						InputSourceEventListener listener = (InputSourceEventListener) it.next();
						listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
					}
				}
				// Input-source events stop here and never reach the legacy switch; the 9000 range
				// does the same below.
				return;
			} else if((msg.what > 9000) && (msg.what < 9999)) {
				synchronized (powerListeners) {
					it = powerListeners.iterator();

					while (it.hasNext()) {
						ScreenEventListener listener = (ScreenEventListener) it.next();
						listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
					}
				}
				return;
			}

			// dispatch to the deprecated listeners
			int msgType = msg.what;
			// Reached for all matched ranges that do not return and for any value outside the
			// ranges. Only 1, 2, 1001, 2001, 2002, 3001 and 4001 map to legacy methods, and each
			// of these was already delivered to its typed list above. Other values, such as 5001,
			// are logged as unknown even though pictureListeners already received them.
			switch (msgType) {
			case 1:
				synchronized (legacyListeners) {
					for (Iterator it_1 = legacyListeners.iterator(); it_1.hasNext();) {
						TvEventListener listener = (TvEventListener) it_1.next();
						listener.onChannelChange(msg.what, msg.arg1, msg.arg2);
					}
				}
				break;
			case 1001:
				synchronized (legacyListeners) {
					for (Iterator it_1 = legacyListeners.iterator(); it_1.hasNext();) {
						TvEventListener listener = (TvEventListener) it_1.next();
						listener.onScreenSaver(msg.what);
					}
				}
				break;
			case 2:
				synchronized (legacyListeners) {
					for (Iterator it_1 = legacyListeners.iterator(); it_1.hasNext();) {
						TvEventListener listener = (TvEventListener) it_1.next();
						listener.onPasswordUpdate(msg.what, msg.arg1, msg.arg2);
					}
				}
				break;
			case 4001:
				synchronized (legacyListeners) {
					for (Iterator it_1 = legacyListeners.iterator(); it_1.hasNext();) {
						TvEventListener listener = (TvEventListener) it_1.next();
						listener.onHdmiSdInfo(msg.what, msg.arg1, msg.arg2);
					}
				}
				break;
			case 3001:
				synchronized (legacyListeners) {
					for (Iterator it_1 = legacyListeners.iterator(); it_1.hasNext();) {
						TvEventListener listener = (TvEventListener) it_1.next();
						listener.onRecordInfo(msg.what, msg.arg1, msg.arg2);
					}
				}
				break;
			case 2002:
				synchronized (legacyListeners) {
					for (Iterator it_1 = legacyListeners.iterator(); it_1.hasNext();) {
						TvEventListener listener = (TvEventListener) it_1.next();
						listener.onNoAvSignal(msg.what);
					}
				}
				break;
			case 2001:
				synchronized (legacyListeners) {
					for (Iterator it_1 = legacyListeners.iterator(); it_1.hasNext();) {
						TvEventListener listener = (TvEventListener) it_1.next();
						listener.onXcReset(msg.what);
					}
				}
				break;
			default:
				Log.e("TvCommonManager", "Unknown message type " + msg.what);
			}

		}
	};
	
	/**
	 * Hands each message to every registered TvEventCallback in list order, holding the list lock
	 * for the whole pass.
	 */
	private class CallbackDispatchHandler extends Handler {
		CallbackDispatchHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Iterator it;

			if (callbackListeners != null) {
				synchronized (callbackListeners) {
					it = callbackListeners.iterator();
					while (it.hasNext()) {
						TvEventCallback listener = (TvEventCallback) it.next();
						listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
					}
				}
			}
		}
	};

	/**
	 * Copies the incoming message into one obtained from eventHandler, so listeners run on the
	 * handler's looper rather than on the calling thread. It returns true even when eventHandler
	 * is null and the message is dropped.
	 */
	@Override
	public boolean dispatchMessage(Message msg) {
		if (eventHandler != null) {
			Message msgPost = eventHandler.obtainMessage();
			msgPost.copyFrom(msg);
			eventHandler.sendMessage(msgPost);
		}

		return true;
	}

	/**
	 * Ids fall into two blocks, 0–27 and 4096–4109; any id between them is absent, so a lookup on
	 * it returns null.
	 */
	private void initEnvOptionNames() {
		envOptionNames.put(0, "PIP_ENABLE");
		envOptionNames.put(1, "TRAVELING_ENABLE");
		envOptionNames.put(2, "OFL_DET");
		envOptionNames.put(3, "PREVIEW_MODE_ENABLE");
		envOptionNames.put(4, "FREEVIEW_AU_ENABLE");
		envOptionNames.put(5, "CC_ENABLE");
		envOptionNames.put(6, "BRAZIL_CC_ENABLE");
		envOptionNames.put(7, "KOREAN_CC_ENABLE");
		envOptionNames.put(8, "ATSC_CC_ENABLE");
		envOptionNames.put(9, "ISDB_CC_ENABLE");
		envOptionNames.put(10, "NTSC_CC_ENABLE");
		envOptionNames.put(11, "ATV_NTSC_ENABLE");
		envOptionNames.put(12, "ATV_PAL_ENABLE");
		envOptionNames.put(13, "ATV_CHINA_ENABLE");
		envOptionNames.put(14, "ATV_PAL_M_ENABLE");
		envOptionNames.put(15, "HDMITX_ENABLE");
		envOptionNames.put(16, "HBBTV_ENABLE");
		envOptionNames.put(17, "INPUT_SOURCE_LOCK_ENABLE");
		envOptionNames.put(18, "EPG_ENABLE");
		envOptionNames.put(19, "AD_SWITCH_ENABLE");
		envOptionNames.put(20, "VCHIP_ENABLE");
		envOptionNames.put(21, "OAD_ENABLE");
		envOptionNames.put(22, "EDID_AUTO_SWITCH_ENABLE");
		envOptionNames.put(23, "OPEN_HDR_SUPPORT");
		envOptionNames.put(24, "DOLBY_HDR_SUPPORT");
		envOptionNames.put(25, "XVYCC_ENABLE");
		envOptionNames.put(26, "ULTRA_BLACK_WHITE_ENABLE");
		envOptionNames.put(27, "AU_SUPPORT_DOLBY_DAP");
		envOptionNames.put(4096, "ATV_MANUAL_TUNING_ENABLE");
		envOptionNames.put(4097, "AUTO_HOH_ENABLE");
		envOptionNames.put(4098, "AUDIO_DESCRIPTION_ENABLE");
		envOptionNames.put(4099, "THREED_DEPTH_ENABLE");
		envOptionNames.put(4100, "SELF_DETECT_ENABLE");
		envOptionNames.put(4101, "THREED_CONVERSION_TWODTOTHREED");
		envOptionNames.put(4102, "THREED_CONVERSION_AUTO");
		envOptionNames.put(4103, "THREED_CONVERSION_PIXEL_ALTERNATIVE");
		envOptionNames.put(4104, "THREED_CONVERSION_FRAME_ALTERNATIVE");
		envOptionNames.put(4105, "THREED_CONVERSION_CHECK_BOARD");
		envOptionNames.put(4106, "THREED_TWOD_AUTO");
		envOptionNames.put(4107, "THREED_TWOD_PIXEL_ALTERNATIVE");
		envOptionNames.put(4108, "THREED_TWOD_FRAME_ALTERNATIVE");
		envOptionNames.put(4109, "THREED_TWOD_CHECK_BOARD");
	}

	/**
	 * On TvException it prints the trace and returns null, leaving instance null so a later call
	 * retries construction. Callers must therefore check for null.
	 */
	public static TvCommonManager2 getInstance()  {
		if (instance == null) {
			synchronized(TvCommonManager2.class) {
				if (instance == null) {
					try {
						instance = new TvCommonManager2();
					} catch (TvException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return instance;
	}
	
	/**
	 * Passes src_type to the service unchanged; a RemoteException is only printed, so the caller
	 * cannot see the failure.
	 */
	public void setInputSource(int src_type) {
		Log.d("TvCommonManager", "setInputSource, paras source = " + src_type);

		try {
			tvService.setInputSource(src_type);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Every listener list is created before the service lookup and addClient. This means every
	 * list that the handler locks already exists when the service can first push a message.
	 */
	private TvCommonManager2() throws TvException {
		legacyListeners = new ArrayList<TvEventListener>();
		generalListeners = new ArrayList<GeneralEventListener>();
		modeListeners = new ArrayList<ModeEventListener>();
		signalListeners = new ArrayList<SignalEventListener>();
		audioListeners = new ArrayList<PowerEventListener>();
		screenListeners = new ArrayList<TimingEventListener>();
		pictureListeners = new ArrayList<PictureEventListener>();
		timingListeners = new ArrayList<AudioEventListener>();
		inputSourceListeners = new ArrayList<InputSourceEventListener>();
		powerListeners = new ArrayList<ScreenEventListener>();

		eventHandler = null;

		callbackListeners = new ArrayList<TvEventCallback>();

		this.envOptionNames = new HashMap<Integer, String>();
		initEnvOptionNames();
		// The service comes either from TvServiceBinder's connection or from ServiceManager under
		// "tv". A missing service throws TvException. A RemoteException from getTvCommon is logged
		// and also thrown as TvException.
		if (TvServiceBinder.isSupported()) {
			// Reached only when isSupported is true, which needs API 25 or above and
			// getEnvOption(4) returning 0. A failed option query returns 3 and so selects the
			// ServiceManager path instead. getTvService returns null until TvServiceBinder's
			// connection callback has run, which leads to the throw below.
			TvService tvServiceStub = TvServiceBinder.getTvService();
			if (tvServiceStub != null) {
				try {
					tvService = tvServiceStub.getTvCommon();
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new TvException("TvService getTvCommon failed.");
				}
			} else {
				Log.e("TvCommonManager", "TvService doesn't exist!!");
				throw new TvException("TvService doesn't exist.");
			}
		} else {
			Log.d("TvCommonManager", "no need to bind service!");
			IBinder binder = ServiceManager.getService("tv");
			if (binder != null) {
				try {
					tvService = TvService.TvServiceStub.asInterface(binder).getTvCommon();
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new TvException("TvService getTvCommon failed.");
				}
			} else {
				Log.e("TvCommonManager", "TvService doesn't exist!!");
				throw new TvException("TvService doesn't exist.");
			}
		}

		Looper looper;
		// Prefers the constructing thread's looper, so events are dispatched on the looper thread
		// that first calls getInstance. A thread without a looper falls back to the main looper.
		if ((looper = Looper.myLooper()) != null) {
			new CallbackDispatchHandler(looper);
			eventHandler = new EventDispatchHandler(looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			new CallbackDispatchHandler(looper);
			eventHandler = new EventDispatchHandler(looper);
		} else {
			eventHandler = null;
		}
		// Registration comes last so that eventHandler is already set when the first message can
		// arrive. A RemoteException here is only printed, leaving an instance that answers calls
		// but receives no events.
		try {
			tvService.addClient("DeskTvEventListener", this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns true. ArrayList allows duplicates, so a listener registered twice is called
	 * twice for each event.
	 */
	public boolean registerInputSourceListener(TvCommonManager2.InputSourceEventListener listener) {
		Log.d("TvCommonManager", "registerOnInputSourceEventListener");
		synchronized (inputSourceListeners) {
			inputSourceListeners.add(listener);
		}
		return true;
	}

	/**
	 * ArrayList.remove drops only the first matching occurrence, and this still returns true when
	 * the listener was never registered.
	 */
	public boolean unregisterInputSourceListener(TvCommonManager2.InputSourceEventListener listener) {
		synchronized (inputSourceListeners) {
			inputSourceListeners.remove(listener);
			Log.d("TvCommonManager", "unregisterOnInputSourceEventListener  size: " + inputSourceListeners.size());
		}
		return true;
	}

	/**
	 * Returns null when the remote call fails.
	 */
	public boolean[] getSourceStates() {
		boolean[] tmpBool = null;
		try {
			tmpBool = this.tvService.getSourceStates();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return tmpBool;
	}

	/**
	 * Returns 44 if the call fails, which looks the same as a service answer of 44.
	 */
	public int getCurrentInputSource() {
		int ret = 44;
		try {
			ret = tvService.getCurrentInputSource();
			Log.d("TvCommonManager", "getCurrentTvInputSource, src = " + ret);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * src is used directly as an index into InputSource.values(), so 0 gives the first constant;
	 * it must lie within that array, since only RemoteException is caught here. Returns null when
	 * the remote call fails.
	 */
	public InputSource getPowerOnSource() {
		InputSource ret = null;
		try {
			int src = tvService.getPowerOnSource();
			ret = InputSource.values()[src];
			Log.d("TvCommonManager", "getPowerOnSource, return EnumInputSource " + ret);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return ret;
	}
}
