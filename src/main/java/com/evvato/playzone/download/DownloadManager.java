/*
 * Downloads a program's media through the shared FileTransferManager and reports readiness to a
 * DownloadListener, per item or for a whole batch. Both download methods run on a new thread and
 * build each item's relative path from its key and path. They skip paths that resolve outside
 * external storage and register a transfer callback only where needsDownload says so. Every
 * registered callback is kept in pendingCallbacks with its remote and local paths joined by "&&",
 * so cancelAll can unregister it; each callback removes itself once its transfer finishes. The
 * listener may therefore be called from the worker thread or from transfer callbacks.
 */
package com.evvato.playzone.download;

import android.util.Log;
import android.util.SparseArray;

import com.DownloadFlags;
import com.NiisLog;
import com.m.player.MediaItem;
import com.m.player.PlayerRegistry;
import com.meltevan.preference.StoragePaths;
import com.evvato.filetransfer.consts.FileIntegrityChecker;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.filetransfer.consts.TransferCallback;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playroot.RootContainer;
import com.evvato.winallplayer.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager implements Downloader {
    /**
     * Keyed by callback, valued "remotePath&&localPath"; a concurrent map because worker threads,
     * transfer completions and cancelAll can all change it.
     */
    private Map<TransferCallback,String> pendingCallbacks=new ConcurrentHashMap<>();

    /**
     * Keeps supported items and renumbers them from 0 with no gaps. Items are read by key 0 to
     * size-1, so with keys 0, 1, 2 and item 1 unsupported the result holds items 0 and 2 at keys 0
     * and 1. A null or empty array is returned unchanged.
     */
    public static SparseArray<MediaItem> filterSupported(SparseArray<MediaItem> program) {
        if(program!=null&&program.size()>0) {
            SparseArray<MediaItem> items = new SparseArray<>();
            int idx=0;
            for (int i = 0; i < program.size(); i++) {
                if (isSupported(program.get(i))) {
                    items.append(idx,program.get(i));
                    idx++;
                }
            }
            return items;
        }else {
            return program;
        }
    }

	/**
	 * Rejects null and items of UNKOWN type, logging the path of the latter.
	 */
	public static boolean isSupported(MediaItem mediaItem) {
		if(mediaItem==null){
			return false;
		}
		if(mediaItem.getType()==PlayerRegistry.PlayerType.UNKOWN){
			NiisLog.logWarn(mediaItem.getPath() + " 素材不支持 过滤");
			return false;
		}
		return true;
	}
    @Override
    public void cancelAll() {
        // Removing entries while iterating is allowed here because ConcurrentHashMap iterators
        // never throw ConcurrentModificationException.
        for (Map.Entry<TransferCallback,String> entry:this.pendingCallbacks.entrySet()){
            String[] info=entry.getValue().split("&&");
            FileTransferManager.getInstance().removeListener(info[0],info[1],entry.getKey());
            this.pendingCallbacks.remove(entry.getKey());
        }
    }
    
    @Override
	public void downloadSequentially(final SparseArray<PlayItem2> program,final DownloadListener listener) {
		Thread t = new Thread() {
			@Override
			public void run() {
				List<String> downloadPath=new ArrayList<String>();
				Log.i("HitvManager","downloadResourceOnebyOne: "+program.size());
				for (int i=0;i<program.size();i++) {
					MediaItem mediaItem = program.get(i).getMedia();
                    // Backslashes in the key become slashes: key a\b with path c.mp4 gives
                    // a/b/c.mp4, used both as the remote path and under external storage.
                    String httpPath=mediaItem.getKey().replace("\\","/")+"/"+mediaItem.getPath();
                    String localPath=StoragePaths.getExternalStorage()+"/"+mediaItem.getKey().replace("\\","/")+"/"+mediaItem.getPath();
                    if (!isInsideStorage(httpPath)) {
                        NiisLog.logWarn("素材路径超出存储目录,跳过: "+httpPath);
                        continue;
                    }
                    if (needsDownload(mediaItem)){
                        // With play-while-downloading on, a video is reported ready before its
                        // transfer starts, and CachedFileCallback then skips reporting it again.
                        if(PlayerRegistry.PlayerType.VIDEO.equals(mediaItem.getType())&&AppContext.config.isPlayWhileDownloading()){
                            listener.onItemReady(i);
                    	}
	  					downloadPath.add(httpPath);
                        CachedFileCallback callback = new CachedFileCallback(downloadPath,listener,i,mediaItem);
                        pendingCallbacks.put(callback,httpPath+"&&"+ StoragePaths.getExternalStorage()+"/"+httpPath);
                        FileTransferManager.getInstance().register(httpPath, StoragePaths.getExternalStorage()+"/"+ httpPath, callback);
                    }else {
                        // Items that need no transfer are made playable and reported at once; live
                        // ones also get a cache touch on their local file.
                        Log.i("HitvManager","downloadResourceOnebyOne: 不需要下载 "+mediaItem.isLive());
                        mediaItem.setPlayable(true);
                        listener.onItemReady(i);
                        if(mediaItem.isLive()){
                                try {
                                        AppContext.cache.touch(new File(localPath));
                                } catch (IOException e) {
                                        e.printStackTrace();
                                }
                        }
                    }
                   
				}
			}
			
		};
		t.start();
	}

	/**
	 * HLS and COST items never download. Any other item downloads only if it is live and either
	 * forceDownload is set or its local file fails the integrity check; non-live items always
	 * return false.
	 */
	public boolean needsDownload(MediaItem item){
        if (PlayerRegistry.PlayerType.HLS.equals(item.getType())) {
            return false;
        }
        if (PlayerRegistry.PlayerType.COST.equals(item.getType())) {
            return false;
        }
        boolean isResourceExists = FileIntegrityChecker.verifyFileIntegrity(StoragePaths.getExternalStorage()+"/"+item.getKey().replace("\\","/")+"/"+item.getPath());
        Log.i("HitvManager", "checkDownload: "+item.isLive()+"  "+DownloadFlags.forceDownload+"  "+isResourceExists);
        if(item.isLive()&&(DownloadFlags.forceDownload||!isResourceExists)){//本地缺失或强制更新时，才下载
            return true;
        }else{
            return false;
        }
	}


    @Override
    public void downloadBatch(final SparseArray<PlayItem2> program,final DownloadListener listener) {
        Thread t = new Thread(){
            @Override
            public void run(){
                // Synchronized because transfer callbacks remove entries from other threads while
                // this loop still adds; the same list serves as the lock below.
                List<String> downloadPath=Collections.synchronizedList(new ArrayList<String>());
                downloadPath.add("");
                for (int i=0;i<program.size();i++) {
                    MediaItem item = program.get(i).getMedia();
                    String httpPath=item.getKey().replace("\\","/")+"/"+item.getPath();
                    boolean inside=isInsideStorage(httpPath);
                    if (!inside) {
                        NiisLog.logWarn("素材路径超出存储目录,跳过: "+httpPath);
                    }
                    // The contains check skips repeated paths, so two items with the same path
                    // share one transfer and one callback.
                    if (inside&&needsDownload(item)&&!downloadPath.contains(httpPath)){
                        downloadPath.add(httpPath);
                        ResourceCallback callback=new ResourceCallback(listener,downloadPath);
                        pendingCallbacks.put(callback,httpPath+"&&"+ StoragePaths.getExternalStorage()+"/"+httpPath);
                        FileTransferManager.getInstance().register(httpPath,StoragePaths.getExternalStorage()+"/"+httpPath,callback);
                        Log.i("downloadResource",StoragePaths.getExternalStorage()+httpPath);
                    }else{
                        // Live items that are already present, or whose path repeats, get a cache
                        // touch instead.
                        if(inside&&item.isLive()){
                                try {
                                        AppContext.cache.touch(new File(StoragePaths.getExternalStorage()+"/"+httpPath));
                                } catch (IOException e) {
                                        e.printStackTrace();
                                }
                        }
                    }
                }
                // The placeholder keeps early completions from emptying the list; whoever
                // empties it reports -1.
                boolean done;
                // With two pending paths the list is ["", a, b]. If both finish during the loop it
                // shrinks only to [""], so no callback reports; this block then removes the
                // placeholder, sees the list empty and reports -1 itself.
                synchronized (downloadPath) {
                    downloadPath.remove("");
                    done=downloadPath.isEmpty();
                }
                // An empty program reports nothing; a non-empty one with nothing to fetch reports
                // -1 here at once.
                if(done&&program.size()>0){
                    listener.onItemReady(-1);
                }
            }
        };
        t.start();
    }

    /**
     * Canonical paths resolve ".." and symlinks, so "../x" lands outside the base and fails. The
     * trailing separator keeps a sibling like /sdcard2 from matching base /sdcard, and any
     * IOException counts as outside.
     */
    private static boolean isInsideStorage(String relativePath) {
        try {
            File base = new File(StoragePaths.getExternalStorage()).getCanonicalFile();
            File target = new File(base, relativePath).getCanonicalFile();
            String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Completion handler for downloadBatch; it shares the batch's path list and reports -1 when it
     * removes the last entry.
     */
    private class ResourceCallback implements TransferCallback{
        private DownloadListener listener;

        private List<String> list;

        public ResourceCallback(DownloadListener listener, List<String> paths) {
            this.listener=listener;
            this.list=paths;
        }

        @Override
        public void onTransferUpdate(int status, String target, String localPath, long len, long total, boolean firstFlag, boolean secondFlag) {
            // 100003 / 100005: transfer finished
            if(status==100003||status==100005){
                try {
                    // Each finished file is registered in the shared cache together with the
                    // played paths before its task is stopped.
                    AppContext.cache.put(new File(localPath), RootContainer.getPlayedPaths(), null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileTransferManager.getInstance().stopTask(localPath);
                boolean empty;
                // Remove and size check run under one lock, so the thread that empties the list is
                // the one that sees it empty.
                synchronized (list) {
                    this.list.remove(target);
                    empty=list.size()<=0;
                }
                pendingCallbacks.remove(this);
                if(empty){
                    this.listener.onItemReady(-1);
                }
            }
        }
    }

    /**
     * Completion handler for downloadSequentially that marks its item playable and reports its
     * index. Videos under play-while-downloading are skipped here because they were reported
     * before the transfer began.
     */
    private class CachedFileCallback implements TransferCallback {
        private DownloadListener listener;
        private List<String> list;
        private int index;
        private MediaItem item;

        public CachedFileCallback(List<String> paths, DownloadListener listener, int index, MediaItem item) {
            this.listener = listener;
            this.list = paths;
            this.index = index;
            this.item = item;
        }

        @Override
        public void onTransferUpdate(int status, String target, String localPath, long len, long total, boolean firstFlag, boolean secondFlag) {
            // 100003 / 100005: transfer finished
            if (status == 100003||status==100005) {
                try {
                    AppContext.cache.put(new File(localPath), RootContainer.getPlayedPaths(), null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileTransferManager.getInstance().stopTask(localPath);
                this.item.setPlayable(true);
                this.list.remove(target);
                pendingCallbacks.remove(this);
                if (PlayerRegistry.PlayerType.VIDEO.equals(item.getType())) {
                    if (AppContext.config.isPlayWhileDownloading()) return;
                }
                this.listener.onItemReady(this.index);
            }
        }
    }

}
