/*
 * Reacts to a USB storage mount either by updating the stored authorization state or by importing
 * a playlist from the drive and restarting the player. When offline, if the drive holds
 * AuthorityConfig.xml, the value in its success tag is compared with the stored niis_author value.
 * Two combinations save a new value, message MainActivity's handler and stop. Otherwise a worker
 * thread parses U/PlayList/TPL.xml and requires a program named after the stored niis_ID, or an
 * empty program list. restartAfterImport then copies the drive's Materials and PlayList folders
 * locally before finishing and relaunching MainActivity. The path, playList and matched fields are
 * shared between onReceive and that thread.
 */
package com.peltanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.MainActivity;
import com.NiisLog;
import com.io.util.FileUtils2;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.evvato.winallplayer.model.Program;
import com.evvato.winallplayer.model.Schedule;
import com.evvato.winallplayer.playlist.parser.PlaylistParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UsbBoradCastReceive extends BroadcastReceiver {
    private Schedule playList;
    private List<Program> playListItems;
    private boolean matched = false;
    /**
     * Bound to the Looper of the thread that constructs the receiver; the worker thread posts its
     * Toasts through it.
     */
    private Handler handler = new Handler();
    private String path;
    /**
     * Stored authorization code read from preferences when a mount is handled; -1 before that.
     */
    private int fileAuth = -1;
    /**
     * Authorization code parsed from the drive's file; it keeps its previous value, initially -1,
     * when the file is absent, unreadable or has no success tag.
     */
    private int net_Auth = -1;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Mount point from the intent's data URI; later extended with the U folder and read by the
        // worker thread.
        path = intent.getData().getPath();

        // Only mount actions whose path contains usbhost or usb_storage are handled; anything else
        // is ignored.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) && (path.contains("usbhost") || path.contains(
                "usb_storage"))) {
            try {
                // A stored value that is not a number falls back to 5.
                fileAuth = Integer.parseInt(PreferenceStore.getValue(context, "niis_author"));
            } catch (NumberFormatException e) {
                fileAuth = 5;
            }
            File authoryXml = new File(path + File.separator + "AuthorityConfig.xml");
            boolean isNetWork = isNetworkAvailable(context);
            //存在授权文件且无网络时，读取文件中的授权结果
            if (authoryXml.exists() && !isNetWork) {
                // Streams the XML and takes the number inside each success tag, so with several
                // tags the last one wins. Parse and I/O errors are only printed, and net_Auth
                // keeps whatever was last assigned.
                FileInputStream fip = null;
                try {
                    fip = new FileInputStream(authoryXml);
                    XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
                    xmlPullParser.setInput(fip, "UTF-8");

                    int type = xmlPullParser.getEventType();
                    while (type != XmlPullParser.END_DOCUMENT) {
                        switch (type) {
                            case XmlPullParser.START_TAG:
                                String tag = xmlPullParser.getName();
                                if ("success".equals(tag)) {
                                    net_Auth = Integer.parseInt(xmlPullParser.nextText());
                                }
                                break;
                        }
                        type = xmlPullParser.next();
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fip != null) {
                        try {
                            fip.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Example: the file says 0 and the stored code is 4, so the stored code becomes 5
                // and message 5 is sent. If the file says 1 and the stored code is 5, it becomes 4
                // and message 4 is sent. Both cases return without importing, and any other pair
                // falls through to the import.
                if (net_Auth == 0 && fileAuth == 4) {
                    PreferenceStore.setValue(context, "niis_author", "5");
                    MainActivity.instance.getHandler().sendEmptyMessage(5);
                    return;

                } else if (net_Auth == 1 && fileAuth != 4) {
                    //授权文件显示成功，但本地未记录授权
                    Toast.makeText(context, " 授权成功...", Toast.LENGTH_SHORT).show();
                    PreferenceStore.setValue(context, "niis_author", "4");
                    MainActivity.instance.getHandler().sendEmptyMessage(4);
                    return;
                }
            }
            // Playlist and materials are read from the drive's U folder.
            path += File.separator + "U";
            Toast.makeText(context, "开始导入U盘节目单....", Toast.LENGTH_SHORT).show();
            Log.e("UsbBoradCastReceive", "监听到U盘插入，开始导入U盘节目单。。。。。。。。");
            final String id = PreferenceStore.getValue(context, "niis_ID");
            String name = PreferenceStore.getValue(context, "niis_name");
            Log.e("UsbBoradCastReceive", "本地播放机id:" + id);
            Log.e("UsbBoradCastReceive", "本地播放机name:" + name);
            // Parsing and copying run off the receiver's thread, and onReceive returns right after
            // starting it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NiisLog.logWarn("U盘节目单导入 " + path);
                    try {
                        // Waits three seconds before opening the drive's files; an interrupt only
                        // cuts the wait short.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    InputStream in = null;
                    try {
                        in = new FileInputStream(path + "/PlayList/TPL.xml");
                        // A missing TPL.xml leaves playList unchanged; if it is still null, the
                        // import stops without a message.
                        playList = PlaylistParser.parse(in);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (playList == null) {
                        return;
                    }
                    playListItems = playList.getPrograms();
                    Log.i("UsbBoradCastReceive", "" + playListItems.size());
                    // An empty program list skips the device-id check and imports directly.
                    if (playListItems.size() == 0) {
                        restartAfterImport(context);
                        return;
                    }
                    for (Program item : playListItems) {
                        Log.e("UsbBoradCastReceive", "U盘：" + item.getName());
                        Log.e("UsbBoradCastReceive", "U盘：" + item.getPath());
                        // The import needs a program whose name equals the stored niis_ID. The
                        // first match copies and restarts, then the loop ends.
                        if (item.getName().equals(id)) {
                            matched = true;
                            //播放列表复制覆盖
                            restartAfterImport(context);
                            break;
                        }
                    }
                    // Reached with no match. The failure Toast is posted to the handler's thread
                    // because this code runs on the worker.
                    if (!matched) {
                        Log.e("UsbBoradCastReceive", "U盘节目单导入失败，校验不通过");
                        handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                Toast.makeText(context, "U盘节目单导入失败，校验不通过", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the worker thread. Copies Materials to external storage and PlayList to the playlist
     * directory. Only when both copies report success does it announce the result, finish the
     * current MainActivity, wait three seconds and start a new one; otherwise it just logs both
     * results.
     */
    private void restartAfterImport(final Context context) {
        boolean copyIsSucc1 = FileUtils2.copyDirectory(path + "/Materials", StoragePaths
            .getExternalStorage());
        boolean copyIsSucc2 = FileUtils2.copyDirectory(path + "/PlayList", StoragePaths
            .getPlaylistDir());
        Log.e("UsbBoradCastReceive", "copyIsSucc1" + copyIsSucc1);
        Log.e("UsbBoradCastReceive", "copyIsSucc2" + copyIsSucc2);
        if (copyIsSucc1 && copyIsSucc2) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "导入成功，即将重新启动", Toast.LENGTH_SHORT).show();
                }
            });
            NiisLog.logWarn("U盘节目单导入成功");
            Log.e("UsbBoradCastReceive", "U盘节目单导入成功");
            // Nothing after this point reads path.
            path = null;//置空路径
            try {
                MainActivity.instance.finish();
                Thread.sleep(3000);
            } catch (Exception e) {
            }
            Intent intent = new Intent(context, MainActivity.class);
            // Starting an Activity from a non-Activity context, such as the one a receiver gets,
            // requires the new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 当前网络是否可用
     */
    public boolean isNetworkAvailable(Context context) {
        // A null context or no active network counts as unavailable.
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }
}
