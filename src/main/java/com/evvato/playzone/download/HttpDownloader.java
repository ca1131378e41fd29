/*
 * Downloads a program's media over HTTP through the shared DownloadManager from
 * com.example.download, which the constructor configures. downloadSequentially checks each item in
 * turn on the calling thread. It points items already on disk at their found path and reports them
 * ready, and it starts one verified download per missing live item, each collected in singleTasks
 * for cancelAll. downloadBatch reports a single -1 once one batch download, kept in batchTask, has
 * fetched every missing item bound for the batch. Both methods skip items whose path resolves
 * outside the download directory.
 */
package com.evvato.playzone.download;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.NiisLog;
import com.example.download.DownloadBatch;
import com.example.download.DownloadCallback;
import com.example.download.DownloadManager;
import com.m.player.MediaItem;
import com.m.player.PlayerRegistry;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playzone.PlayZoneItem;
import com.evvato.winallplayer.AppContext;

import org.xutils.common.Callback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HttpDownloader implements Downloader{

	/**
	 * Null until downloadBatch has started a batch; cancelAll checks for that.
	 */
	private DownloadBatch batchTask;
	private DownloadBatch singleTasks;
	
	/**
	 * Configures the shared DownloadManager (com.example.download) with the base URL from the "http_server" preference,
	 * GET, and storage as the save directory. Every new instance overwrites these.
	 */
	public HttpDownloader(Context context) {
		DownloadManager.getInstance().setBaseUrl(PreferenceStore.getValue(context, "http_server"));
		DownloadManager.getInstance().setMethod("GET");
		DownloadManager.getInstance().setSavePath(getDownloadDir());
		singleTasks = new DownloadBatch();
	}
	
	private String getDownloadDir() {
		return StoragePaths.getExternalStorage();
	}

	/**
	 * Canonical paths resolve ".." and symlinks, so "../x" lands outside and fails. The
	 * separator-terminated prefix stops /sdcard2 from matching /sdcard, and an IOException counts
	 * as outside.
	 */
	private boolean isInsideDownloadDir(String relativePath) {
		try {
			File base = new File(getDownloadDir()).getCanonicalFile();
			File target = new File(base, relativePath).getCanonicalFile();
			String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
			return target.getPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public void cancelAll() {
		Log.i("removeAllProgress", "移除所有任务");
		// Only unfinished task groups are cancelled.
		if(singleTasks!=null&&!singleTasks.isAllDone()){
        	singleTasks.cancelAll();
        }
        if(batchTask!=null&&!batchTask.isAllDone()){
        	batchTask.cancelAll();
        }
	}

	
	@Override
	public void downloadSequentially(final SparseArray<PlayItem2> program, final DownloadListener listener) {
		Log.i("HttpDownloader","program.size:"+program.size());
		for (int i=0; i<program.size(); i++) {
			final MediaItem media = program.get(i).getMedia();
			String httpPath=media.getKey().replace("\\","/")+"/"+media.getPath();
			if (!isInsideDownloadDir(httpPath)) {
				NiisLog.logWarn("素材路径超出存储目录,跳过: "+httpPath);
				continue;
			}
			
			// A null result is treated as no local copy.
			String resourcePath = StoragePaths.findResource(httpPath);
			
			String localPath = getDownloadDir() + "/" +httpPath;
			Log.i("HttpDownloader","program.isNeedDownload():"+media.isLive());
			// Only live items with no local copy are fetched; non-live items are never downloaded
			// and are reported ready as they are.
			if (media.isLive()&&resourcePath == null) {
				// 不存在
				Log.i("HttpDownloader","素材不存在,下载路径:"+httpPath);
				if (PlayerRegistry.PlayerType.VIDEO.equals(media.getType())) {
					if (AppContext.config.isPlayWhileDownloading()) {
						// Reported before the download starts; HttpTaskCallback then skips
						// reporting it again.
						listener.onItemReady(i);
					}	
				}
				Callback.Cancelable task = DownloadManager.getInstance().downloadVerified(httpPath, localPath, new HttpTaskCallback(media, i, listener));
				if (task != null)
					singleTasks.addTask(task);
			} else {
				// 存在
				if(media.isLive()){
					((PlayZoneItem) program.get(i)).setUrl(resourcePath);
	                Log.i("HttpDownloader","素材存在,路径为:"+resourcePath);
	                FileTransferManager.getInstance().stopTask(resourcePath);
				}
				media.setPlayable(true);
				listener.onItemReady(i);
			}
		}
	}
	
	@Override
	public void downloadBatch(final SparseArray<PlayItem2> program,
			final DownloadListener listener){
	      List<MediaItem> batch =new ArrayList<MediaItem>();
	      List<MediaItem> videoSet=new ArrayList<MediaItem>();
	      // Sorts missing live items: videos under play-while-downloading go to videoSet for
	      // individual downloads, and everything else joins the batch. Live items found locally
	      // are pointed at their path and made playable now.
	      for (int i=0; i<program.size(); i++) {
	        	final MediaItem media = program.get(i).getMedia();
	            String httpPath=media.getKey().replace("\\","/")+"/"+media.getPath();
	            if (!isInsideDownloadDir(httpPath)) {
	            	NiisLog.logWarn("素材路径超出存储目录,跳过: "+httpPath);
	            	continue;
	            }
	            String resourcePath = StoragePaths.findResource(httpPath);
	            if (media.isLive()&&resourcePath == null) {
	            	if(media.getType()!=null&&media.getType().equals(PlayerRegistry.PlayerType.VIDEO)){
                            if(AppContext.config.isPlayWhileDownloading()){
                                videoSet.add(media);
                            }else{
                                batch.add(media);//视频合并下载.不单独下载
                            }
	            	}else{
	            		batch.add(media);
	            	}
	            } else if(media.isLive()){
	            	//已经存在本地,直接播放
	            	((PlayZoneItem) program.get(i)).setUrl(resourcePath);
	            	NiisLog.logInfo("定时素材已存在,路径为:"+resourcePath);
	                media.setPlayable(true);
	                FileTransferManager.getInstance().stopTask(resourcePath);
	            }
	        }
	        if(videoSet.size()!=0){
	        	NiisLog.logInfo("准备下载定时视频素材");
	        	
	        	for (final MediaItem media:videoSet) {
		            	String httpPath=media.getKey().replace("\\","/")+"/"+media.getPath();
		            	String localPath = getDownloadDir() + "/" +httpPath;
		            	// These downloads only mark the item playable on success; they never call
		            	// the listener.
		            	DownloadManager.getInstance().downloadVerified(httpPath, localPath, new Callback.CommonCallback<File>(){

							@Override
							public void onSuccess(File file) {
								 FileTransferManager.getInstance().stopTask(file.getAbsolutePath());
								 NiisLog.logInfo("定时视频素材下载成功:"+file.getAbsolutePath());
								 media.setPlayable(true);
							}

							@Override
							public void onCancelled(Callback.CancelledException cex) {
								NiisLog.logInfo("定时视频素材下载被取消");
								cex.printStackTrace();
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								NiisLog.logInfo("定时视频素材下载出错");
								ex.printStackTrace();
							}

							@Override
							public void onFinished() {

								
							}
		            		
		            	});
	        	}
	        }
	        // With nothing to batch, -1 is reported at once, even for an empty program or while
	        // videoSet downloads are still running.
	        if(batch.size()==0){
	         	listener.onItemReady(-1);   
	        	return;
	        }
	        // Repeated paths are dropped so each file is requested once.
	        List<String> httpPaths=new ArrayList<String>();
	        for (MediaItem media : batch) {
	        	String httpPath=media.getKey().replace("\\","/")+"/"+media.getPath();
	        	if(!httpPaths.contains(httpPath)){
	        		httpPaths.add(httpPath);
	        	}
	        }
	        batchTask = DownloadManager.getInstance().downloadAll(httpPaths,  new DownloadCallback<File>() {
				@Override
				public void onSuccess(File item) {
					NiisLog.logInfo("定时非视频素材下载完成:"+item.getAbsolutePath());
					FileTransferManager.getInstance().stopTask(item.getAbsolutePath());
				}
				@Override
				public void onItemFinished(String path) {
				
				}
				@Override
				public void onAllCompleted() {
					NiisLog.logInfo("定时非视频素材全部下载完成");	
					// The batch's single -1 comes only from here; per-file errors are logged and
					// do not report.
					listener.onItemReady(-1);
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					NiisLog.logInfo("定时非视频素材下载出错");
					ex.printStackTrace();
				}
			});
	    }
	  
	/**
	 * Per-item callback for downloadSequentially that marks the item playable and reports its
	 * index, unless it is a video under play-while-downloading, which was already reported.
	 * Cancellation and errors only log, so those items are never reported ready.
	 */
	class HttpTaskCallback implements Callback.CommonCallback<File> {
		
		private MediaItem item;
		private int index;
		private DownloadListener listener;
		
		public HttpTaskCallback(MediaItem item, int index, DownloadListener listener) {
			this.item = item;
			this.index = index;
			this.listener = listener;
		}
		
		@Override
		public void onSuccess(File file) {
			 FileTransferManager.getInstance().stopTask(file.getAbsolutePath());
			 NiisLog.logInfo("普通素材下载完成:"+file.getAbsolutePath());
			 this.item.setPlayable(true);
			if (PlayerRegistry.PlayerType.VIDEO.equals(item.getType())) {
				if (AppContext.config.isPlayWhileDownloading()) {
		            return;
				}	
			} 
			this.listener.onItemReady(this.index);
				
		}
		@Override
		public void onCancelled(Callback.CancelledException cex) {
			Log.i("onCancelled", String.valueOf(cex.getMessage()));
			cex.printStackTrace();
		}
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			Log.i("onError", String.valueOf(ex.getLocalizedMessage()));
			ex.printStackTrace();
		}
		@Override
		public void onFinished() {
			
		}
		
	}

}
