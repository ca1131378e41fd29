/*
 * Runs a full-screen player whose screen follows the device's authorization status. onStart builds
 * the stored playlist on its own looper thread and, two seconds later, starts reading and watching
 * the authorization status. Every screen change goes through one main-looper Handler keyed by
 * integer codes: the authorization receiver, playlist reloads, taps, EventBus events and the
 * multicast control channel post codes to it instead of touching views directly. A status of 4
 * builds a root play container from the playlist, and the other statuses tear it down and show a
 * status layout. Multicast commands can also swap the root for a single-program player and back
 * again. While the root container is in demand mode, onStart and onStop skip their setup and
 * teardown.
 */
package com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvato.winallplayer.KeyBroadcaster;
import com.example.playdispatch.R;
import com.json.mapper.JsonMapper;
import com.util.LicenseChecker;
import com.m.player.BasePlayer;
import com.m.player.MediaItem;
import com.m.player.PlayerRegistry.PlayerType;
import com.m.player.PlayerFactory;
import com.m.g.player.OnPlayerEndListener2;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.m.g.plugin.PluginManager;
import com.pelrenia.protocol.pack.ControlPack;
import com.pelrenia.protocol.pack.ControlPackHead2;
import com.m.led.SerialPortSender;
import com.io.util.IpAddressHelper;
import com.app.playlist.PlaylistLoader;
import com.app.playlist.PlaylistManager;
import com.app.playlist.PlaylistStore;
import com.app.playlist.TlPlaylistLoader;
import com.app.playlist.TplLoader;
import com.service.NiisPlayerService;
import com.service.UpLoadService;
import com.nortevo.CameraTemperature;
import com.meltevan.playcore.player.DVideoPlayer;
import com.meltevan.playcore.player.FlagHolder;
import com.meltevan.playcore.player.feixian.DisplayInfo;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.filetransfer.mutil.FileTransferServiceConnector;
import com.evvato.initnetstate.authorization.AuthorizationReceiver;
import com.evvato.netlogic.aidl.NetServiceAidl;
import com.evvato.netlogic.aidl.NiisNetServiceClient;
import com.evvato.netlogic.aidl.NiisPlayerDisplayBroadcastReceiver;
import com.evvato.netlogic.mutil.MultNetServiceClient;
import com.evvato.netlogic.mutil.NetServiceIntentFilter;
import com.evvato.playdispatch.DispatchBase;
import com.evvato.playdispatch.LayoutBounds;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playroot.PlayRootContainer;
import com.evvato.playroot.RootContainer;
import com.evvato.playtemplate.ZoneManagerPool;
import com.evvato.playzone.PlayZoneItem;
import com.evvato.playzone.download.DownloadListener;
import com.evvato.playzone.download.DownloadManager;
import com.evvato.playzone.download.Downloader;
import com.evvato.playzone.download.HttpDownloader;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.core.TplPlaylist;
import com.evvato.winallplayer.model.Playlist;
import com.dordazo.websocket.SimpleListener;
import com.dordazo.websocket.SocketListener;
import com.dordazo.websocket.WebSocketHandler;
import com.dordazo.websocket.WebSocketSetting;
import com.dordazo.websocket.response.ErrorResponse;
import com.zhanting.MulticastBean;
import com.zhanting.MulticastClient;
import com.zhanting.VolumeControl;
import com.zhanting.ZipUnloading;

import device.DeviceHelper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity implements NetServiceAidl {

	private static String TAG = "MainActivity";
	public PluginManager registry;
	/**
	 * Set in onStart and cleared in onStop. Code that runs outside the activity's own methods uses
	 * it as the Context, such as player init and the volume helper.
	 */
	public static MainActivity instance = null;
	private MulticastClient multicastClient;
	private NiisPlayerDisplayBroadcastReceiver displayReceiver;// 播放状态广播
	private AuthorizationReceiver authReceiver;// 服务器授权广播
	/**
	 * Set once case -2 registers authReceiver, so onStop unregisters it only after it was
	 * registered.
	 */
	private boolean authorizationStarted = false;
	private boolean receiverRegistered = false;
	private PlayRootContainer rootContainer; // 根节容器
	private SecondDisplayManager displayController;// 第二屏幕管理
	private TplPlaylist playlist;
	private PlaylistManager downloadManager;
	private String terminalId;
	/**
	 * Holds -1 until case -2 reads the stored status. After that it holds the last status
	 * received, which is also the handler code that gets posted: 4 starts playback, while 5, 6, 7
	 * and 10 show the status layout.
	 */
	int authState = -1; // 设备授权状态
	/**
	 * Pending dispatcher built by refreshPlaylist for a newly loaded playlist. Case 0 either hands
	 * it to the root container or releases it, and clears the field in both branches.
	 */
	private DispatchBase playDispatcher;
	/**
	 * Written on the playlist thread started in onStart and read and quit on the main thread in
	 * onStop, which is why it is volatile.
	 */
	private volatile Looper playlistLooper;

	/**
	 * Touch-down position, kept so dispatchTouchEvent can tell a tap from a drag on touch-up.
	 */
	private float downX;
	private float downY;

	/**
	 * Single-program player created by case 11. It is null whenever the root container owns the
	 * screen, and every path that drops it clears its end listener first so onPlayerEnd does not
	 * run again.
	 */
	private BasePlayer player;
	private PlayerType playerType; // 播放器类型
	/**
	 * Compared with MediaItem.getIndex() in playByStatus. It starts at 0 and is changed only by
	 * multicast Idx commands.
	 */
	private int playIndex; // 播放定點的顺序
	private boolean cameraEnabled = true;// 是否打开摄像头判断人流
	private CameraTemperature cameraTemperature;// 摄像头判断人流

	/**
	 * Parses text frames into DisplayInfo and posts them on EventBus when parsing gives a non-null
	 * result. Binary frames are only logged.
	 */
	private SocketListener socketListener = new SimpleListener() {
		@Override
		public void onConnected() {
			Log.i(TAG, "onConnected: ");
		}

		@Override
		public void onDisconnect() {
			Log.i(TAG, "onDisconnect");
		}

		@Override
		public void onConnectFailed(Throwable throwable) {
			Log.i(TAG, throwable != null ? "onConnectFailed:" + throwable.toString() : "onConnectFailed:null");
		}

		@Override
		public void onSendDataError(ErrorResponse failure) {
			Log.i(TAG, "onSendDataError:" + failure.toString());
			// Released after logging, because the message was built from it.
			failure.release();
		}

		@Override
		public <T> void onMessage(String message, T rawMessage) {
			Log.i(TAG, "onMessage(String, T):" + message);
			DisplayInfo jobj = new JsonMapper().fromJson(message, DisplayInfo.class);
			if (jobj != null) {
				EventBus.getDefault().post(jobj);
			}
		}

		@Override
		public <T> void onMessage(ByteBuffer bytes, T rawMessage) {
			Log.i(TAG, "onMessage(ByteBuffer, T):" + bytes);
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {

			switch (message.what) {

			// 初始化连接
			case -2:
				// 授权广播接收
				authReceiver = new AuthorizationReceiver() {
					@Override
					public void onAuthorizationResult(int status) {
						NiisLog.logWarn("收到授权状态：" + status);
						// 不同的状态发出信息，进入下一步
						if (MainActivity.this.authState != status) {
							MainActivity.this.authState = status;
							// 如果没有重复就重新发出信息选择状态
							MainActivity.this.handler.sendEmptyMessage(MainActivity.this.authState);
						} else {
							if (MainActivity.this.authState == 4 && MainActivity.this.rootContainer != null) {
								NiisLog.logWarn("控制服务重连");
								MainActivity.this.refreshPlaylist();
							}
						}
					}// end onAuthorizationResult

				};
				// 广播注册
				authReceiver.register(MainActivity.this);
				authorizationStarted = true;
				try {

					// Uses the status stored by an earlier run. Integer.parseInt throws
					// NumberFormatException both for null and for non-numeric text, so a missing
					// value falls back to 5.
					MainActivity.this.authState = Integer.parseInt(PreferenceStore.getValue(MainActivity.this, "niis_author"));
				} catch (NumberFormatException e) {
					// 数值不正确
					MainActivity.this.authState = 5;
				}
				// 进行对应的广播显示
				sendEmptyMessage(MainActivity.this.authState);
				break;

			// Stops any single-program player before the new root container takes the screen.
			// Clearing the end listener first keeps its onPlayerEnd from posting -1 again.
			case -1:
				if (MainActivity.this.player != null) {
					MainActivity.this.player.setOnPlayerEndListener(null);
					MainActivity.this.player.stop();
					MainActivity.this.player.release();
					MainActivity.this.player = null;
				}
				// init根节内容循环播放
				initPlayRoot();
				// Starts media downloads for the playlist currently held. initPlayRoot's prepare
				// callback then posts 1 to put the root on screen.
				startPlaylistDownloads(playlist);
				break;
			// 设置视图
			case 0:
				// Reached from the dispatcher's prepare listener in refreshPlaylist, which has
				// already replaced playlist with the loaded one. Before applying it, the playlist
				// stores are saved.
				if (playDispatcher != null && rootContainer != null) {
					TplLoader.getInstance().save();
					TlPlaylistLoader.getInstance().save();
					PlaylistStore.getInstance().saveAll();
					// When the root view has no parent, nothing else on screen refers to it, so
					// the old container is released and a fresh one is built from the new
					// playlist. Otherwise the running container takes over the dispatcher.
					if (rootContainer.getView().getParent() == null) {
						FileTransferManager.getInstance().cancelAll();
						playDispatcher.releaseDispatch();
						playDispatcher = null;
						rootContainer.stop();
						rootContainer.release();
						initPlayRoot();
					} else {
						rootContainer.updatePlaylist(playDispatcher);
						// The container now holds the dispatcher, so the field is cleared without
						// calling releaseDispatch.
						playDispatcher = null;
						startPlaylistDownloads(playlist);
					}
					if (cameraTemperature != null) {
						cameraTemperature.show();
					}
				}
				break;
			// Posted by the root container's prepare listener. It shows the root view, sends
			// getView2() to the second display's handler with code 1, starts playback, and then
			// asks the server for a newer playlist.
			case 1:
				View rootView = rootContainer.getView();
				MainActivity.this.setContentView(wrapWithOverlays(rootView));
				Message msg1 = displayController.handler.obtainMessage();
				msg1.what = 1;
				msg1.obj = rootContainer.getView2();
				displayController.handler.sendMessage(msg1);
				rootContainer.start();
				refreshPlaylist();
				break;
			// 进入视图
			case 4:
				// Authorised: show the status text, build the root container through -1, and start
				// the upload service through 8 after 5 × 1000 = 5000 ms.
				updateAuthorizationView(4);
				displayController.handler.sendEmptyMessage(4);
				handler.sendEmptyMessage(-1);
				sendEmptyMessageDelayed(8, 5 * 1000);
				break;

			// 以下进入视图
			case 5:
				setContentView(R.layout.main);
				updateAuthorizationView(5);
				// Only status 5 is stored, so the next start begins as unauthorised even if 6, 7
				// or 10 was received last.
				PreferenceStore.setValue(MainActivity.this, "niis_author", "5"); // 更新授权状态
				displayController.handler.sendEmptyMessage(5);
				FileTransferManager.getInstance().cancelAll();
				// Leaving the authorised state stops and drops the root container. A later 4
				// rebuilds it from scratch through -1.
				if (rootContainer != null) {
					rootContainer.stop();
					rootContainer.release();
					rootContainer = null;
				}
				break;
			case 6:
				setContentView(R.layout.main);
				updateAuthorizationView(6);
				displayController.handler.sendEmptyMessage(6);
				FileTransferManager.getInstance().cancelAll();
				if (rootContainer != null) {
					rootContainer.stop();
					rootContainer.release();
					rootContainer = null;
				}
				break;
			case 7:
				setContentView(R.layout.main);
				updateAuthorizationView(7);
				displayController.handler.sendEmptyMessage(7);
				FileTransferManager.getInstance().cancelAll();
				if (rootContainer != null) {
					rootContainer.stop();
					rootContainer.release();
					rootContainer = null;
				}
				break;
			// 上传更新日志
			case 8:
				Log.i(TAG, "上传日志，下载垫片，点播单请求服务开启.....");
				Intent it = new Intent(MainActivity.this, UpLoadService.class);
				it.setAction("com.service.UpLoadService.action");
				MainActivity.this.startService(it);
				break;
			case 10:
				setContentView(R.layout.main);
				// updateAuthorizationView has no case for 10, so the authorization text keeps its
				// layout default.
				updateAuthorizationView(10);
				displayController.handler.sendEmptyMessage(10);
				FileTransferManager.getInstance().cancelAll();
				if (rootContainer != null) {
					rootContainer.stop();
					rootContainer.release();
					rootContainer = null;
				}
				break;
			case 11:
				// obj is the MediaItem posted by playByStatus. The root container is only paused,
				// not released, so the end or Stop paths can start it again.
				FileTransferManager.getInstance().cancelAll();
				if (rootContainer != null) {
					rootContainer.pause();
				}
				if (player != null) {
					player.stop();
					player.release();
					player = null;
				}
				MediaItem item =(MediaItem) message.obj;
				final String playerAuth = item.getKey().replace("\\", "/");
				final String playerAuth2 = item.getPath();
				playerType = item.getType();
				// For example, key "a\b" and path "c.mp4" give "<external storage>/a/b/c.mp4", the
				// same path playByStatus checked for existence.
				final String playerFullName = StoragePaths.getExternalStorage() + "/" +playerAuth + "/" + playerAuth2;
				player=PlayerFactory.createFromFormat(playerFullName);
				player.init(instance,playerFullName);
				// An offset of 0 sets the finish time to -1. Otherwise a positive length in
				// seconds is converted to milliseconds (length 30 gives 30000), and anything else
				// gets 15 × 1000 = 15000.
				if (item.getOffset()==0) {	
					player.setFinishTime(-1);
				}else if (item.getLength()>0) {
					player.setFinishTime(item.getLength()*1000L);	
				}else {
					player.setFinishTime(15 * 1000);	
				}
				player.setLP(item.getCount());
				player.setDisplayMode(item.getRotation());
				player.setArguments(item.getInfo());
				player.setOnPlayerEndListener(new OnPlayerEndListener2() {
					@Override
					public void onPlayerEnd(Player2 mp) {
						// When playback ends, the player is released and the root view with its
						// overlays goes back on screen. If there is no root container, -1 builds
						// one.
						if (player != null) {
							player.setOnPlayerEndListener(null);
							player.stop();
							player.release();
							player = null;
						}
						if (rootContainer != null) {
							View rootView = rootContainer.getView();
							MainActivity.this.setContentView(wrapWithOverlays(rootView));
							rootContainer.start();
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
				});
				player.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
					
					@Override
					public void onPlayerPrepared(Player2 mp) {
						// The prepared player itself: a Stop or a newer program may have replaced the field meanwhile.
						mp.start();
					}
				});
				
				// Playback starts in the prepare listener above, not here. The player's view is
				// put on screen straight away.
				player.prepare();
				setContentView(player.getView());
				break;

			case 12:
				// A tap (or a FlagHolder event) while a single program is playing closes it and
				// returns to the root container. Without such a player, the root container gets
				// preparePlayer directly. If no container exists, -1 builds one.
				if (player != null) {
					player.setOnPlayerEndListener(null);
					player.stop();
					player.release();
					player = null;
					if (rootContainer != null) {
						View containerView = rootContainer.getView();
						rootContainer.preparePlayer();
						MainActivity.this.setContentView(wrapWithOverlays(containerView));
					} else {
						handler.sendEmptyMessage(-1);
					}
				} else {
					if (rootContainer != null) {
						rootContainer.preparePlayer();
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
				break;
			}

		}
	};

	/**
	 * Returns rootView unchanged when the camera feature is off. Otherwise it puts the root at
	 * full size in a new FrameLayout and adds each overlay that exists. FrameLayout draws later
	 * children on top, so the flow box ends up above the list and camera boxes.
	 */
	private View wrapWithOverlays(View rootView) {
		if (cameraTemperature == null) {
			return rootView;
		}
		View cameraParentView = cameraTemperature.removeParentView(rootView);
		FrameLayout frameLayout = new FrameLayout(getBaseContext());
		// 根布局--终端播放
		frameLayout.addView(cameraParentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// 摄像头比例框
		if (cameraTemperature.getCameraView() != null) {
			frameLayout.addView(cameraTemperature.getCameraView());
		}
		// 列表框
		if (cameraTemperature.getListView() != null) {
			frameLayout.addView(cameraTemperature.getListView());
		}
		// 人流量框
		if (cameraTemperature.getFlowView() != null) {
			frameLayout.addView(cameraTemperature.getFlowView());
		}
		// The camera helper keeps this frame so it can reach the current overlay parent.
		cameraTemperature.setRootFrameLayout(frameLayout);
		return frameLayout;
	}

	/**
	 * Looks through all common playlist sections for programs whose index equals playIndex and
	 * whose file is on external storage. Each match posts code 11. If several match, each later
	 * message replaces the player created by the one before it.
	 */
	private void playByStatus(int playIndex) {
		for (java.util.Map.Entry<String, Playlist> section : playlist.getCommon().getEntries().entrySet()) {
			Playlist e = section.getValue();
			SparseArray<MediaItem> programs = e.getPrograms();
			for (int i = 0; i < programs.size(); i++) {
				String k = programs.get(i).getKey().replace("\\", "/");
				String p = programs.get(i).getPath();
				String pathname = StoragePaths.getExternalStorage() + "/" + k + "/" + p;
				File file = new File(pathname);
				if (programs.get(i).getIndex() == playIndex) {
					if (file.exists()) {
						Message msg = new Message();
						msg.what = 11;
						msg.obj = programs.get(i);
						handler.sendMessage(msg);
					}
				}
			}
		}
	}

	private void startPlaylistDownloads(TplPlaylist playlist) {
		// Common programs get consecutive keys starting at 0 across all sections. For example,
		// sections with 2 and 3 programs give keys 0 to 4. They are downloaded as one batch by a
		// new downloader.
		SparseArray<PlayItem2> scheduleItems = new SparseArray<PlayItem2>();
		if (playlist.getCommon() != null) {
			Map<String, Playlist> p = playlist.getCommon().getEntryMap();
			if (p != null) {
				int playZoneItemIndex = 0;
				for (java.util.Map.Entry<String, Playlist> entry : p.entrySet()) {
					SparseArray<MediaItem> itemPrograms = entry.getValue().getPrograms();
					if (itemPrograms != null) {
						for (int programIndex = 0; programIndex < itemPrograms.size(); programIndex++) {
							MediaItem itemProgram = itemPrograms.get(programIndex);
							PlayZoneItem item = new PlayZoneItem();
							item.bind(itemProgram);
							scheduleItems.append(playZoneItemIndex++, item);
						}
					}
				}
			}
		}
		Downloader downloader = createPlayZoneClient();
		downloader.downloadBatch(scheduleItems, new DownloadListener() {
			@Override
			public void onItemReady(int index) {
				Log.i(TAG, "下载广播节目单完成：" + index);
			}
		});

		// Dynamic programs are numbered the same way from their own 0 and downloaded by a second,
		// separate downloader.
		SparseArray<PlayItem2> dynamicItems = new SparseArray<PlayItem2>();
		if (playlist.getDynamic() != null) {
			Map<String, Playlist> dynamicPrograms = playlist.getDynamic().getEntryMap();
			if (dynamicPrograms != null) {
				int dynamicIndex = 0;
				for (java.util.Map.Entry<String, Playlist> entry : dynamicPrograms.entrySet()) {
					SparseArray<MediaItem> itemPrograms = entry.getValue().getPrograms();
					if (itemPrograms != null) {
						for (int i = 0; i < itemPrograms.size(); i++) {
							MediaItem itemProgram = itemPrograms.get(i);
							PlayZoneItem item = new PlayZoneItem();
							item.bind(itemProgram);
							dynamicItems.append(dynamicIndex++, item);
						}
					}
				}
			}
		}
		Log.i(TAG, "downloadResourceByGD点播单下载数目：" + dynamicItems.size());
		Downloader downloader1 = createPlayZoneClient();
		downloader1.downloadBatch(dynamicItems, new DownloadListener() {
			@Override
			public void onItemReady(int index) {
				Log.i(TAG, "下载点播节目单完成：" + index);
				// 如果下载的有ics文件进行解压
				for (int a = 0; a < dynamicItems.size(); a++) {
					String dynamicName = dynamicItems.get(a).getMedia().getKey().replace("\\", "/");
					String dynamicPath = dynamicItems.get(a).getMedia().getPath();
					String dynamicFullPath = StoragePaths.getExternalStorage() + "/" + dynamicName + "/" + dynamicPath;
					if (dynamicFullPath.contains(".ics")) {
						File icsfile = new File(dynamicFullPath);
						if (icsfile.exists()) {
							ZipUnloading.unzip(dynamicFullPath, dynamicFullPath.replace(".ics", ""));
						}
					}
				}
				if (rootContainer != null) {
					rootContainer.pausePlayer();
				}
			};
		});

	}

	private void handleControlMessage(MulticastBean multicastBean) {
		// Packets for any other terminal ID are ignored. terminalId is read from preferences in
		// onStart.
		if (terminalId.equals(multicastBean.getTerm_ID())) {
			if (multicastBean.getCtrl_type().equals("Idx")) {
				// Idx 播放顺序控制
				if (multicastBean.getData().equals("Next")) {
					// Next is capped at the total number of programs across the common sections.
					// With 3 programs and playIndex 3, Next is ignored. Last is ignored once
					// playIndex is 1 or less.
					int m = 0;
					for (java.util.Map.Entry<String, Playlist> section : playlist.getCommon().getEntries().entrySet()) {
						Playlist e = section.getValue();
						SparseArray<MediaItem> programs = e.getPrograms();
						m = m + programs.size();
					}
					if (playIndex >= m) {
						return;
					}
					playIndex = playIndex + 1;
				} else if (multicastBean.getData().equals("Last")) {

					if (playIndex <= 1) {
						return;
					}
					playIndex = playIndex - 1;
				} else {
					// Any other data must be an integer; anything else is ignored.
					try {
						playIndex = Integer.valueOf(multicastBean.getData());
					} catch (NumberFormatException e) {
						return;
					}
				}
				playByStatus(playIndex);

			} else if (multicastBean.getCtrl_type().equals("PlayCtrl")) {
				// 媒体控制
				if (multicastBean.getData().equals("Play")) {
					// Play, Pause, Forword and Backword only act on a video player that exists.
					// The seeks move by 15 × 1000 = 15000 ms.
					if (playerType == PlayerType.VIDEO) {
						if (player != null) {
							((DVideoPlayer) player).exitDemand();
						}
					}
				} else if (multicastBean.getData().equals("Pause")) {
					if (playerType == PlayerType.VIDEO) {
						if (player != null) {
							((DVideoPlayer) player).enterDemand();
						}
					}

				} else if (multicastBean.getData().equals("Forword")) {
					if (playerType == PlayerType.VIDEO) {
						if (player != null) {
							((DVideoPlayer) player).seekBy(true, 15 * 1000);
						}
					}

				} else if (multicastBean.getData().equals("Backword")) {
					if (playerType == PlayerType.VIDEO) {
						if (player != null) {
							((DVideoPlayer) player).seekBy(false, 15 * 1000);
						}
					}

				} else if (multicastBean.getData().equals("Stop")) {
					// Stop does what the end listener does: release the player and show the root
					// again, or build a root through -1 if none exists.
					if (player != null) {
						player.setOnPlayerEndListener(null);
						player.stop();
						player.release();
						player = null;

						if (rootContainer != null) {
							View rootView = rootContainer.getView();
							setContentView(wrapWithOverlays(rootView));
							rootContainer.start();
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
				}
			} else if (multicastBean.getCtrl_type().equals("Volume")) {
				// Volume commands go to the video player when one is playing, and to the system
				// volume helper otherwise. The "0" and "1" steps change the volume by 2.
				if (multicastBean.getData().equals("Mute")) {
					if (playerType == PlayerType.VIDEO && player != null) {
						((DVideoPlayer) player).setMinVolume();
					} else {
						VolumeControl.setVolumeMin(instance);
					}
				} else
				// 总音调减
				if (multicastBean.getData().equals("0")) {

					if (playerType == PlayerType.VIDEO && player != null) {
						((DVideoPlayer) player).adjustVolume(false, 2);
					} else {
						VolumeControl.setVolumeBypeople(instance, false, 2);
					}
				} else
				// 总音调加
				if (multicastBean.getData().equals("1")) {
					if (playerType == PlayerType.VIDEO && player != null) {
						((DVideoPlayer) player).adjustVolume(true, 2);
					} else {
						VolumeControl.setVolumeBypeople(instance, true, 2);
					}
				} else
				// 最大音量
				if (multicastBean.getData().equals("2")) {
					if (playerType == PlayerType.VIDEO && player != null) {
						((DVideoPlayer) player).setMaxVolume();
					} else {
						VolumeControl.setVolumeMax(instance);
					}
				}
			}
		}
	}

	/**
	 * 更新连接状态
	 * 
	 * @param connected
	 *            whether in connected state
	 */
	private void updateConnectionState(boolean connected) {
		// The state view exists only in the status layout. When another view is on screen, nothing
		// is updated.
		TextView tv = (TextView) findViewById(R.id.state);
		if (tv == null) {
			return;
		}
		tv.setText(connected ? R.string.connected : R.string.disconnect);
		TextView tv_ip = (TextView) findViewById(R.id.serverip);
		String real_server = PreferenceStore.getValue(this, "realm_host");

		// A non-empty realm_host is shown as is. Otherwise the stored IP and port are shown as
		// "ip:port".
		if ("".equals(real_server)) {
			tv_ip.setText(PreferenceStore.getValue(this, "niis_real_ip") + ":"
					+ PreferenceStore.getValue(this, "niis_real_port"));
		} else {
			tv_ip.setText(real_server);
		}
	}

	/**
	 * 更新授权视图
	 * 
	 * @param status
	 *            新的随权状态
	 */
	private void updateAuthorizationView(int status) {
		// Refreshes the connection line first. Then the server, device IP and ID fields are filled
		// in, and the authorization text is chosen by status.
		updateConnectionState(NiisNetServiceClient.getInstance().isBound());

		TextView tv = (TextView) findViewById(R.id.serverip);
		if (tv == null) {
			return;
		}

		String real_server = PreferenceStore.getValue(this, "realm_host");

		if ("".equals(real_server)) {
			tv.setText(PreferenceStore.getValue(this, "niis_real_ip") + ":"
					+ PreferenceStore.getValue(this, "niis_real_port"));
		} else {
			tv.setText(real_server);
		}

		((TextView) findViewById(R.id.ip)).setText(IpAddressHelper.getIpAddress(this));
		((TextView) findViewById(R.id.id)).setText(PreferenceStore.getValue(this, "niis_ID"));
		switch (status) {
		case 4:
			((TextView) findViewById(R.id.authorization)).setText(R.string.authorised);
			break;
		case 5:
			((TextView) findViewById(R.id.authorization)).setText(R.string.unauthorized);
			break;
		case 6:
			((TextView) findViewById(R.id.authorization)).setText(R.string.conflict);
			break;
		case 7:
			((TextView) findViewById(R.id.authorization)).setText(com.artifex.mupdfdemo.R.string.more);
			break;
		}
	}

	/**
	 * @return 获取下载管理器实例
	 */
	private Downloader createPlayZoneClient() {
		// A new downloader is made on each call: HttpDownloader in HTTP mode, DownloadManager
		// otherwise.
		if (AppContext.config.getHttpMode()) {
			return new HttpDownloader(AppContext.getInstance());
		} else {
			return new DownloadManager();
		}
	}

	/**
	 * 注册各种接收器
	 */
	private void registerReceivers() {
		// Storage directories and logging are set up before any service is bound, because later
		// callbacks use both.
		StoragePaths.initDirectories(this);
		NiisLog.init(this);
		NiisNetServiceClient.getInstance().bind(this); // 绑定服务
		FileTransferManager.getInstance().bind(this);
		MultNetServiceClient.getInstance().bind(this);
		FileTransferServiceConnector.getInstance().bind(this);
		displayReceiver = new NiisPlayerDisplayBroadcastReceiver() {

			@Override
			public void onStateChanged(int state2, int state3, int progress) {
				// 10、3 为已连接，2、-3 为断开
				if (state2 == 10 || state2 == 3) {
					updateConnectionState(true);
					if (displayController == null) {
						return;
					}
					displayController.setConnectionState(true);
				} else if (state2 == 2 || state2 == -3) {
					updateConnectionState(false);
					if (displayController == null) {
						return;
					}
					displayController.setConnectionState(false);
				}
			}

			@Override
			public void configureFilter(NetServiceIntentFilter filter) {
				filter.addVersion(276, 94);
				filter.addVersion(257, 5);
				filter.addVersion(257, 6);
				filter.addVersion(257, 7);
				filter.addVersion(278, 19);
				filter.addVersion(276, 161);
			}
		};
		displayReceiver.register(this, this);
		receiverRegistered = true;
	}

	// 建立websocket连接
	private void connectFeixianSocket() {
		String url = PreferenceStore.getValue(this, "feixianDownloadIp");
		String port = PreferenceStore.getValue(this, "feixianDownloadPort");
		String terminalName = PreferenceStore.getValue(this, "niis_name");
		String wsUrl = "ws://" + url + ":" + port + "/v1/qrcode/" + terminalName + File.separator
				+ PreferenceStore.getValue(this, "niis_ID");
		Log.i(TAG, "费显服务器:" + url + ":" + port);

		if (url != null && !url.equals("")) {
			WebSocketSetting socketOptions = new WebSocketSetting();
			socketOptions.setConnectUrl(wsUrl);
			socketOptions.setConnectTimeout(15000);
			socketOptions.setConnectionLostTimeout(60);
			socketOptions.setReconnectFrequency(Integer.MAX_VALUE);
			socketOptions.setReconnectWithNetworkChanged(true);

			// Registers the network-change receiver and this activity's listener on the default
			// handler. onStop removes the listener.
			WebSocketHandler.init(socketOptions).start();
			WebSocketHandler.registerNetworkChangedReceiver(this);
			WebSocketHandler.getDefault().addListener(socketListener);
		}
	}

	// 初始化和开始根节容器
	private void initPlayRoot() {
		rootContainer = new PlayRootContainer();
		rootContainer.init(this.getApplicationContext(), "0");
		rootContainer.setConfig(playlist);
		rootContainer.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {

			@Override
			public void onPlayerPrepared(Player2 mp) {
				handler.sendEmptyMessage(1);
			}
		});
		rootContainer.prepare();
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onResult(ControlPackHead2 head, List<byte[]> bodies) {
		// Protocol 276 or 94 reloads the playlist. Protocol 278 with command 19 restarts the app.
		if (head.getProtocol() == 276 || head.getProtocol() == 94) {
			// 更新节目单
			refreshPlaylist();
		}
		if (head.getProtocol() == 278 && head.getCommand() == 19) {
			// 重置软件
			Intent mStartActivity = MainActivity.this.getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(MainActivity.this.getBaseContext().getPackageName());
			// The one-shot launch intent is scheduled 500 ms ahead. Then System.exit ends the
			// process, so the alarm relaunches the app.
			PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mStartActivity,
					PendingIntent.FLAG_ONE_SHOT);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
			System.exit(0);
		}
	}

	// 更新播放列表
	public void refreshPlaylist() {
		// Marks the session inactive until a playlist has loaded, then sends the request built
		// from protocol 273 and command 102. If building the request throws an IOException, it is
		// ignored and loading goes ahead anyway.
		SessionState.active = false;
		// 向服务器发送控制命令
		ControlPack req = new ControlPack();
		req.setProtocol((short) 273);
		req.setCommand((short) 102);
		try {
			byte[] reqBytes = req.toBytes();
			NiisNetServiceClient.getInstance().send(reqBytes, null);
		} catch (IOException e) {
		}
		// Only one load is in progress at a time: the previous manager is reset, and any
		// dispatcher still waiting to be prepared is released before a new load starts.
		if (downloadManager != null) {
			downloadManager.reset();
		}
		downloadManager = new PlaylistManager();
		// 销毁当前的播放大容器
		if (playDispatcher != null) {
			playDispatcher.releaseDispatch();
			playDispatcher = null;
		}
		FileTransferManager.getInstance().cancelAll2();
		downloadManager.load(new PlaylistLoader.LoadCallback() {

			@Override
			public void onLoaded(final TplPlaylist loadedPlaylist) {

				SessionState.active = true;
				// A playlist equal to the current one is skipped. Otherwise the playlist field is
				// replaced only after the new dispatcher reports it can play, and then code 0
				// applies it.
				if (playlist.equals(loadedPlaylist)) {

					NiisLog.logWarn("相同的节目单，不更新 ");
					return;
				}

				playDispatcher = new RootContainer();
				playDispatcher.attach(loadedPlaylist, getApplicationContext());
				playDispatcher.setPlayArgs(new OnPlayerPrepareListener2() {
					@Override
					public void onPlayerPrepared(Player2 mp) {
						NiisLog.logWarn("节目单可以播放，保存节目单");
						playlist = loadedPlaylist;
						handler.sendEmptyMessage(0);
					}
				});
				playDispatcher.initDispatch();
			}
		});

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyEvent = event.getKeyCode();
		// INSERT is consumed on both key down and key up. On key down the root is muted and
		// demand mode is entered, only if the demand class can be instantiated. Otherwise the event
		// is consumed with nothing more done.
		if (keyEvent == KeyEvent.KEYCODE_INSERT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (rootContainer != null) {
					try {
						// 通过反射确认点播模块存在
						Class<?> classChat = Class.forName("com.demand.utils.TimingRequestPlayer");
						classChat.newInstance();
						rootContainer.mute(true);
						rootContainer.enterDemand();
						Intent requestTVActivityIntent = new Intent();
						requestTVActivityIntent.setAction("com.demand.widget2.TVActivity");
						startActivity(requestTVActivityIntent);
					} catch (InstantiationException e) {
						Log.i(TAG, "没有点播模块");
						return true;
					} catch (IllegalAccessException e) {
						Log.i(TAG, "没有点播模块");
						return true;
					} catch (ClassNotFoundException e) {
						Log.i(TAG, "没有点播模块");
						return true;
					}
				}
			}
			return true;
		}

		// ESCAPE is consumed and does nothing, and BACK finishes the activity.
		if (keyEvent == KeyEvent.KEYCODE_ESCAPE) {
			return true;
		}
		// 返回键退出
		if (keyEvent == KeyEvent.KEYCODE_BACK) {
			MainActivity.this.finish();
			return true;
		}

		// Other keys go to the players (RTSP channel keys) and through the volume helper before the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			KeyBroadcaster.sendKeyCode(keyEvent, this);
		DeviceHelper.handleVolumeKey(getApplicationContext(), keyEvent, event);

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// An up event within 10 px of the down point on both axes counts as a tap and posts 12.
		// For example, a 4 px by 7 px move is a tap, while 12 px sideways is not. Events still
		// reach the views.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getX() - downX;
			float upY = event.getY() - downY;
			// 视为点击
			if (Math.abs(upY) < 10 && Math.abs(upX) < 10) {
				handler.sendEmptyMessage(12);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "------onCreate()------");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		// cameraEnabled starts as true, so the camera helper, and with it the overlays, is created
		// unless that field is changed.
		if (cameraEnabled) {
			cameraTemperature = new CameraTemperature(this);
		}
		new LicenseChecker().checkLicense(this);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "------onDestroy()------");
		// Drops pending codes, such as the delayed 8, so they cannot run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);

		EventBus.getDefault().unregister(this);

		if (cameraTemperature != null) {
			cameraTemperature.onDestroy();
		}

		super.onDestroy();
	}

	/**
	 * Runs on an EventBus background thread, not on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventSwitchOrientation(OrientationEvent event) {
		if (displayController != null) {
			displayController.captureScreen();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FlagHolder holder) {
		Log.i(TAG, "message is " + holder.getEnabled());
		// A FlagHolder event does what a tap does.
		handler.sendEmptyMessage(12);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LayoutBounds tplEvent) {
		Log.i(TAG, "message is TplLayoutEvent!" + tplEvent.getBounds());
		if (cameraTemperature != null) {
			cameraTemperature.onMessageEvent(tplEvent);
		}
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "------onPause()------");
		super.onPause();
		// onResume creates a new multicast client each time, so the one from the last resume is
		// stopped here.
		multicastClient.stopReceive();
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "------onRestart()------");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "------onResume()------");
		// INSERT puts the container into demand mode and opens the demand activity. Coming back
		// here leaves demand mode.
		if (rootContainer != null && rootContainer.isEnterDemand()) {
			rootContainer.exitDemand();
		}

		// Multicast packets reach handleControlMessage, which hands its screen changes to the
		// handler.
		multicastClient = new MulticastClient(instance);
		multicastClient.startReceive(new MulticastClient.CommitCallback() {
			
			@Override
			public void commitCall(MulticastBean multicastBean) {
				handleControlMessage(multicastBean);
			}
		});

		if (cameraTemperature != null) {
			cameraTemperature.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "------onStart()----------");

		// Returning from the demand activity keeps the running setup. onStop skips its teardown in
		// the same case.
		if (rootContainer != null && rootContainer.isEnterDemand()) {
			super.onStart();
			return;
		}
		
		setContentView(R.layout.main);

		// The second display is created before the handler can run, and the handler sends codes to
		// it without a null check.
		displayController = new SecondDisplayManager();
		displayController.showSecondScreen(getApplicationContext());
		AppContext.player = displayController;
		SessionState.active = false;
		MainActivity.instance = this;

		registerReceivers();

		registry = new PluginManager();
		registry.attach(this);
		
		// This looper thread builds the playlist before posting -2, so the handler's later work
		// sees it set. The thread keeps looping until onStop quits the looper.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				playlistLooper = Looper.myLooper();
				playlist = new TplPlaylist(StoragePaths.getPlaylistDir());

				handler.sendEmptyMessageDelayed(-2, 2000);
				Looper.loop();
			}

		}.start();
		
		startService(new Intent(this, NiisPlayerService.class));			
		terminalId = PreferenceStore.getValue(this, "niis_ID");
		
		connectFeixianSocket();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "------onStop()------");
		// The camera is stopped even in demand mode. The rest of the teardown is skipped in that
		// case.
		if (cameraTemperature != null) {
			cameraTemperature.onStop();
		}
		if (rootContainer != null && rootContainer.isEnterDemand()) {
			super.onStop();
			return;
		}
		MainActivity.instance = null;
		// Quitting the looper ends the playlist thread that onStart created.
		if (playlistLooper != null) {
			playlistLooper.quit();
			playlistLooper = null;
		}

		SerialPortSender.getInstance().sendClearAsync();
		registry.detach(this);
		if (MultNetServiceClient.getInstance() != null) {
			MultNetServiceClient.getInstance().unbind();
		}
		if (FileTransferServiceConnector.getInstance() != null) {
			FileTransferServiceConnector.getInstance().unbind();
		}
		if (NiisNetServiceClient.getInstance() != null) {
			NiisNetServiceClient.getInstance().unbind();
		}

		if (FileTransferManager.getInstance() != null) {
			FileTransferManager.getInstance().release();
		}

		// Each unregister is attempted only if its register ran, and is wrapped so an exception
		// from it does not stop the rest of the teardown.
		if (displayReceiver != null && receiverRegistered) {
			try {
				displayReceiver.unregister(this);
			} catch (Exception e) {
				// 捕获没有被注册导致的异常
				e.printStackTrace();
			}
		}

		if (authReceiver != null && authorizationStarted) {
			try {
				authReceiver.unregister();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (downloadManager != null) {
			try {
				downloadManager.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The container is stopped and released, but the field keeps its reference.
		if (rootContainer != null) {
			rootContainer.stop();
			rootContainer.release();
		}

		if (ZoneManagerPool.getInstance() != null) {
			ZoneManagerPool.getInstance().clearAll();
		}

		NiisLog.release();

		if (WebSocketHandler.getDefault() != null) {
			WebSocketHandler.getDefault().a();
			// After removal, WebSocket messages are no longer parsed or posted to EventBus.
			WebSocketHandler.getDefault().removeListener(socketListener);
		}

		super.onStop();
	}

}
