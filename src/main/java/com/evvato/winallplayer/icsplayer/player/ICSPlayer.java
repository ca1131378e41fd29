/*
 * Player plugin that shows projects through a PageScheduler and keeps their data in step with a
 * server. The lifecycle runs in this order: init builds the scheduler and its view. Prepare reads
 * config.xml, falling back to a bundled default, and starts the SessionManager update service and
 * a background thread. Start launches the load queue, sets the idle delay and restores the current
 * project from playlist/mapping.xml. Release stops what the earlier steps started. attach
 * registers a broadcast receiver that answers group queries or stores a new group id in "gc" and
 * restarts the update service. projectPaths is rebuilt from disk whenever UpdateNotifier reports
 * an update.
 */
package com.evvato.winallplayer.icsplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.widget.Toast;

import com.pelrenia.protocol.pack.ControlPack;
import com.pelrenia.protocol.pack.ControlPackHead2;
import com.m.g.player.XmlNode;
import com.m.g.plugin.Plugin2;
import com.m.player.BasePlayer;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.netlogic.aidl.NetServiceAidl;
import com.evvato.netlogic.aidl.NiisNetServiceClient;
import com.evvato.netlogic.aidl.NiisPlayerDisplayBroadcastReceiver;
import com.evvato.winallplayer.download.SessionManager;
import com.evvato.winallplayer.display.PageScheduler;
import com.evvato.winallplayer.display.UpdateNotifier;
import com.evvato.winallplayer.icsplayer.plugin.photoplugin.LoadQueue;
import com.evvato.winallplayer.resources.loader.TextFiles;
import com.evvato.winallplayer.project.ProjectSource;
import com.evvato.winallplayer.relation.ProjectInfoFactory;
import com.evvato.winallplayer.resources.IntegerRes;
import com.evvato.winallplayer.resources.StringRes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ICSPlayer extends BasePlayer implements Plugin2 {
    /**
     * Raw text of the updateInterval element from config.xml, null until it is read.
     * startUpdateService parses it with Integer.valueOf, so it must hold a decimal integer.
     */
    private String updateInterval;
    /**
     * Idle delay handed to setPageMode. A value of 0 after reading means the config gave none, and
     * loadConfig then reloads the default. A malformed number becomes 120000.
     */
    private int returnToTopDelay;
    private NiisPlayerDisplayBroadcastReceiver displayReceiver;
    private PageScheduler controller;
    /**
     * Maps project id to project file path, and key -1 holds the current project's path. It stays
     * null until restoreLastProject finds a mapping.
     */
    private SparseArray<String> projectPaths;
    private View view;
    private UpdateThread updateThread;
    private SessionManager updateService;
    /**
     * Nothing in this class sets it to true, so prepare, start and release always run the service
     * branches.
     */
    private boolean skipServices = false;

    public ICSPlayer() {
        Log.i("ICSPlayer", "-------------ICS播放器001版本-------------");
    }

    @Override
    public void attach(Context context) {
        Log.i("ICSPlayer", "-----------------常驻服务监听开始---------------------");
        startBroadcastListener(context);
        UpdateNotifier.getInstance(context).register();
    }

    @Override
    public void detach(Context context) {
        Log.i("ICSPlayer", "-----------------常驻服务监听结束---------------------");
        if (displayReceiver != null) {
            displayReceiver.unregister(context);
            displayReceiver = null;
        }
        UpdateNotifier.getInstance(context).release();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void mute(boolean mute) {
    }

    @Override
    public void setArguments(XmlNode arg0) {
    }

    @Override
    public void setVolume(int progress) {
    }

    /**
     * controller exists only after handleInit, so this must not be called before it.
     */
    @Override
    public void setWH(int width, int height) {
        Log.i("ICSPlayer", "-----------------设置高宽:width:" + width + ",height:" + height + "---------------------");
        controller.setViewSize(width, height);
    }

    @Override
    public int getVolume() {
        return 0;
    }

    /**
     * Parses a GBK XML body and returns the Value attribute of the last Config element. It returns
     * null when there is no Config element, the element has no Value, or parsing fails. For
     * example, <Config Key='GroupId' Value='7'/> yields "7". The broadcast handler reads null as a
     * group query.
     */
    private String parseConfigValue(byte[] arg) {
        XmlPullParser parser;
        String value = null;
        try {
            parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(arg), "GBK");

            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("Config".equals(parser.getName())) {
                            value = parser.getAttributeValue(null, "Value");
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Deletes the file and refills it from the bundled raw resource, 1024 bytes per read. Errors
     * are only printed, so the file can be left empty or partly written.
     */
    private void copyDefaultConfig(File config) {
        if (config.exists()) {
            config.delete();
        }
        try {
            config.createNewFile();
            InputStream is = context.getResources().openRawResource(IntegerRes.config);
            byte[] buffer = new byte[1024];
            FileOutputStream out = new FileOutputStream(config);
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads updateInterval and returntoTopPage from UTF-8 XML into their fields. An empty
     * returntoTopPage leaves returnToTopDelay unchanged. For example, 60000 sets 60000, while
     * "abc" falls back to 120000. Parse errors are printed and keep whatever values were read so
     * far.
     */
    private void readConfigFile(File config) {
        Log.i("ICSPlayer", "-------------解析配置文件-------------");
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new FileInputStream(config), "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("updateInterval".equals(parser.getName())) {
                            updateInterval = parser.nextText();
                        } else if ("returntoTopPage".equals(parser.getName())) {
                            String delayStr = parser.nextText();
                            if (delayStr == null || delayStr.isEmpty()) {
                                break;
                            }
                            try {
                                returnToTopDelay = Integer.valueOf(delayStr);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                Log.w("ICSPlayer", "-------------配置文件中该项格式错误，标记名:returntoTopPage-------------");
                                returnToTopDelay = 120000;
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("UseSparseArrays")
    private SparseArray<String> loadProjectMapping(Context context) {
        String rootDir = Environment.getExternalStorageDirectory() + context.getResources().getString(StringRes.project_dir);
        File relFile = new File(rootDir + "playlist/mapping.xml");
        if (relFile.exists()) {
            try {
                String relation = TextFiles.readFile(rootDir + "playlist/mapping.xml");
                if (!relation.isEmpty()) {
                    JSONObject jMapping = new JSONObject(relation);
                    String sPath = jMapping.getString("project");
                    // The prefix runs to the end of the first "Meltevan/resource", the storage
                    // root the downloader writes under.
                    String bigDir = sPath.substring(0, sPath.indexOf("Meltevan") + 17);
                    String bigDirLocal = StoragePaths.getExternalStorage();
                    SparseArray<String> mapping;
                    // Example: if "project" is "/a/Meltevan/resource/p1.xml", bigDir is
                    // "/a/Meltevan/resource". If local storage is "/b/Meltevan/resource", every
                    // path is rewritten to start with "/b/…". The file is then saved, so the next
                    // load takes the else branch.
                    if (!bigDir.equals(bigDirLocal)) {
                        sPath = sPath.replace(bigDir, bigDirLocal);
                        JSONArray jProjects = jMapping.getJSONArray("allProject");
                        mapping = new SparseArray<String>();
                        for (int i = 0; i < jProjects.length(); i++) {
                            JSONObject jProject = jProjects.getJSONObject(i);
                            String pId = jProject.getString("id");
                            String ppath = jProject.getString("path");
                            ppath = ppath.replace(bigDir, bigDirLocal);
                            jProject.put("id", pId);
                            jProject.put("path", ppath);
                            mapping.put(Integer.valueOf(pId), ppath);
                        }
                        jMapping.put("project", sPath);
                        TextFiles.writeFile(rootDir + "playlist/mapping.xml", jMapping.toString());
                    } else {
                        JSONArray jProjects = jMapping.getJSONArray("allProject");
                        mapping = new SparseArray<String>();
                        for (int i = 0; i < jProjects.length(); i++) {
                            JSONObject jProject = jProjects.getJSONObject(i);
                            String pId = jProject.getString("id");
                            String ppath = jProject.getString("path");
                            mapping.put(Integer.valueOf(pId), ppath);
                        }
                    }
                    // Key -1 is written after the loop, so it holds "project" even if an entry in
                    // the list used id -1.
                    mapping.put(-1, sPath);
                    Log.i("ICSPlayer", "-------------SharedPreferences-------------");
                    Log.i("ICSPlayer", "relation:" + relation);
                    return mapping;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File dir = new File(rootDir + "playlist");
            if (dir.exists()) {
                File[] files = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".icp") || filename.endsWith(".xml");
                    }
                });
                // Only the first match in listing order is used. Its path becomes both the current
                // project and id 1.
                if (files.length > 0) {
                    SparseArray<String> mapping = new SparseArray<String>();
                    mapping.put(-1, files[0].getAbsolutePath());
                    mapping.put(1, files[0].getAbsolutePath());
                    return mapping;
                }
            }
        }
        return null;
    }

    /**
     * If the current project's file is missing, it returns before a page listener is installed.
     * Otherwise it looks for a real id that shares the path at key -1 and switches to it. When no
     * id shares that path, only the listener is set and nothing is switched.
     */
    private void restoreLastProject() {
        Log.i("ICSPlayer", "-------------开始项目处理-------------");
        SparseArray<String> mapping = loadProjectMapping(context);
        if (mapping != null) {
            this.projectPaths = mapping;
            String projectPath = mapping.get(-1);
            if (!new File(projectPath).exists()) {
                return;
            }
            int pId = -1;
            // key -1 holds the current project path; find the id that shares it
            for (int i = 0; i < mapping.size(); i++) {
                int id = mapping.keyAt(i);
                String path = mapping.get(id);
                if (projectPath.equals(path)) {
                    if (id != -1) {
                        pId = id;
                        break;
                    }
                }
            }
            // Page-driven project changes go through switchProject, which reads the projectPaths
            // set just above.
            controller.setPageListener(new Plugin.ProjectListener() {
                @Override
                public void onProjectChanged(int id) {
                    switchProject(id);
                }
            });
            if (pId != -1) {
                switchProject(pId);
            }
        }
    }

    /**
     * The receiver listens for one action. Its callback acts only on protocol 0x116 with command
     * 0x18, and expects at least four bodies, with index 3 holding the config XML.
     */
    private void startBroadcastListener(final Context context) {
        Log.i("ICSPlayer", "-----------------设置播放器常驻服务的工作内容---------------------");
        displayReceiver = new NiisPlayerDisplayBroadcastReceiver() {
            @Override
            public void onStateChanged(int protocol, int command, int product) {
            }

            @Override
            public void configureFilter(IntentFilter filter) {
                filter.addAction("Action.NIIS.network.278.24");
            }
        };
        displayReceiver.register(context, new NetServiceAidl() {
            @Override
            public void onResult(ControlPackHead2 head, List<byte[]> bodys) {
                if (head.getProtocol() == 0x116 && head.getCommand() == 0x18) {
                    byte[] data = bodys.get(3);
                    String value = parseConfigValue(data);
                    if (value == null) {
                        Log.i("ICSPlayer", "-----------------收到服务器传来的请求ICS分组的广播---------------------");
                        byte[] configHead = bodys.get(2);
                        byte[] id = bodys.get(1);
                        byte[] content = bodys.get(0);

                        // The reply reuses the request's protocol and command. It echoes bodies 2,
                        // 1 and 0 in that order, then appends the GBK group XML as the last body.
                        ControlPack pack = new ControlPack();
                        pack.setCommand(head.getCommand());
                        pack.setProtocol(head.getProtocol());
                        pack.addBody(configHead);
                        pack.addBody(id);
                        pack.addBody(content);
                        SharedPreferences global = context.getSharedPreferences("sharedData", Context.MODE_MULTI_PROCESS);
                        String gc = global.getString("gc", "");
                        // htmlEncode escapes the stored group id so that a quote in it cannot end
                        // the Value attribute. An unset gc gives Value=''.
                        String body = "<xml>"
                                + "<Get><GlobalConfig>"
                                + "<Config ModuleName='ICS' Key='GroupId'  Value='"
                                + TextUtils.htmlEncode(gc)
                                + "' />"
                                + "</GlobalConfig></Get>"
                                + "</xml>";
                        try {
                            byte[] xml = body.getBytes("GBK");
                            pack.addBody(xml);
                            Log.i("ICSPlayer", "开始发送数据给服务端");
                            NiisNetServiceClient.getInstance().send(pack.toBytes(), null);
                            Log.i("ICSPlayer", "已发送数据给服务端");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("ICSPlayer", "-----------------收到服务器传来的设置ICS分组的广播:分组号(" + value + ")---------------------");
                        // Writes to the same "sharedData" store that startUpdateService reads gc
                        // from. commit writes synchronously, so the restart below runs after the
                        // new group is saved.
                        SharedPreferences global = context.getSharedPreferences("sharedData", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = global.edit();
                        editor.putString("gc", value);
                        editor.commit();

                        Log.i("ICSPlayer", "---------------重启ICS更新服务----------------");
                        updateService = SessionManager.getInstance();
                        updateService.stop();
                        updateService.start(context);
                    }
                }
            }
        });
    }

    /**
     * Does nothing without a context. The playlist folder is created if absent. If after reading
     * updateInterval is still null or returnToTopDelay is still 0, the file is overwritten with
     * the default and read again. For example, an empty returntoTopPage leaves the delay at 0 and
     * triggers that reset.
     */
    private void loadConfig() {
        Log.i("ICSPlayer", "-------------读取配置文件-------------");
        if (context == null) {
            return;
        }
        String rootPath = Environment.getExternalStorageDirectory()
                + context.getResources().getString(StringRes.project_dir);
        File playListRoot = new File(rootPath + "playlist");
        if (!playListRoot.exists()) {
            playListRoot.mkdirs();
        }
        File config = new File(rootPath + "config.xml");
        if (!config.exists()) {
            copyDefaultConfig(config);
        }
        readConfigFile(config);
        if (updateInterval == null || returnToTopDelay == 0) {
            copyDefaultConfig(config);
            readConfigFile(config);
        }
    }

    /**
     * Publishes the project directory, server ip and port, and the interval into "sharedData" for
     * the update service. It then stops the service and restarts it only when a group id "gc" is
     * stored. Without one, the service stays stopped until a broadcast supplies a group.
     */
    private void startUpdateService(Context context) {
        Log.i("ICSPlayer", "-------------设置ICS更新服务-------------");
        if (context == null) {
            return;
        }

        String ip = PreferenceStore.getValue(context, "ics_ip_2");
        String port = String.valueOf(PreferenceStore.getValue(context, "ics_port_2"));
        Log.i("ICSPlayer", "-------------更新服务更新间隔:"
                + updateInterval + "(毫秒)-------------");
        Log.i("ICSPlayer", "-------------给更新服务传递参数:--项目目录:"
                + StoragePaths.getExternalStorage() + ",ip:" + ip + ",端口:" + port + "-------------");
        SharedPreferences globalStore = context.getSharedPreferences("sharedData", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = globalStore.edit();
        editor.putString("project_dir", StoragePaths.getExternalStorage());
        editor.putString("httpIP", ip);
        editor.putString("httpPort", port);
        if (updateInterval != null) {
            editor.putInt("updateInterval", Integer.valueOf(updateInterval));
        }
        editor.commit();

        updateService = SessionManager.getInstance();
        updateService.stop();

        String gc = globalStore.getString("gc", "");
        if (!gc.isEmpty()) {
            updateService.start(context);
            Log.i("ICSPlayer", "-------------存在ICS分组,启动ICS数据更新服务成功-------------");
        } else {
            Log.i("ICSPlayer", "-------------ICS分组为空,启动ICS数据更新服务失败-------------");
        }
    }

    /**
     * Looks up the path in projectPaths, so restoreLastProject must have set the map. An unknown
     * id passes a null path to parseInfo.
     */
    private ProjectSource getProjectInfo(int id) {
        return ProjectInfoFactory.parseInfo(projectPaths.get(id),
                StoragePaths.getExternalStorage());
    }

    /**
     * The interval comes from a string resource and is used as milliseconds for lock.wait. Each
     * call creates and starts a new thread.
     */
    private void startUpdateThread(Context context) {
        if (context == null) {
            return;
        }
        String value = context.getResources().getString(StringRes.checkfile_update_interval);
        int interval = Integer.valueOf(value);
        updateThread = new UpdateThread(interval, context);
        updateThread.start();
    }

    /**
     * Loops until stopUpdates is called, stopping file transfers for every project and its
     * resources once per pass, then waiting intervalMs.
     */
    private class UpdateThread extends Thread {
        private Object lock;
        private Context context;
        private boolean stopped;
        private int intervalMs;

        public UpdateThread(int intervalMs, Context context) {
            super();
            lock = new Object();
            this.stopped = false;
            this.intervalMs = intervalMs;
            this.context = context;
        }

        /**
         * Reloads the mapping from disk on each pass, which can also rewrite mapping.xml. Key -1
         * is skipped because it repeats a real id's path. Projects and resources whose files do
         * not exist are skipped as well.
         */
        private void stopProjectTransfers() {
            SparseArray<String> mapping = loadProjectMapping(context);
            if (mapping != null) {
                String storage = StoragePaths.getExternalStorage();
                for (int i = 0; i < mapping.size(); i++) {
                    int id = mapping.keyAt(i);
                    if (id == -1) {
                        continue;
                    }
                    String projectPath = mapping.get(id);
                    if (!new File(projectPath).exists()) {
                        continue;
                    }
                    FileTransferManager.getInstance().stopTask(projectPath);
                    ProjectSource info = ProjectInfoFactory.parseInfo(projectPath, storage);
                    List<String> paths = info.getResourcePaths();
                    for (String path : paths) {
                        if (!new File(path).exists()) {
                            continue;
                        }
                        FileTransferManager.getInstance().stopTask(path);
                    }
                }
            }
        }

        public void stopUpdates() {
            // run holds lock during a pass, so this waits for a running pass to finish. The notify
            // then wakes the wait, and the loop sees stopped; a pass about to begin sees it under the lock.
            this.stopped = true;
            synchronized (lock) {
                lock.notify();
            }
            this.context = null;
        }

        @Override
        public void run() {
            while (!stopped) {
                synchronized (lock) {
                    try {
                        if (stopped) {
                            break;
                        }
                        stopProjectTransfers();
                        lock.wait(intervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            super.run();
        }
    }

    /**
     * Releases the current pages before loading the new project. A project whose version is "1.1"
     * is refused with a toast after that release, so no project is left showing.
     */
    private void switchProject(int id) {
        Log.i("ICSPlayer", "-------------开始切换项目,项目ID:" + id + "-------------");
        controller.releaseAll();
        ProjectSource info = getProjectInfo(id);
        if ("1.1".equals(info.getVersion())) {
            Toast.makeText(context, "不支持当前项目文件的播放",
                    Toast.LENGTH_LONG).show();
            return;
        }
        controller.setPageSource(info);
    }

    /**
     * Creates controller and view, which setWH, handleStart and handleRelease all depend on.
     */
    @Override
    protected void handleInit(Context context, String param) {
        Log.i("ICSPlayer", "-------------ICS播放器开始初始化了-------------");
        controller = new PageScheduler(context);
        view = controller.getPageView();
    }

    /**
     * loadConfig runs first because startUpdateService publishes the updateInterval it reads.
     */
    @Override
    protected void handlePrepare() {
        Log.i("ICSPlayer", "-------------ICS播放器开始准备了-------------");
        loadConfig();
        if (!skipServices) {
            startUpdateService(context);
            startUpdateThread(context);
        }
        ready();
    }

    /**
     * setPageMode uses the returnToTopDelay loaded during prepare.
     */
    @Override
    protected void handleStart() {
        Log.i("ICSPlayer", "-------------ICS播放器开始播放-------------");
        // 启动加载队列
        LoadQueue.getInstance().start();
        // 启动空闲回到主页
        controller.setPageMode(returnToTopDelay);
        // 开始项目处理工作
        restoreLastProject();
        if (!skipServices) {
            UpdateNotifier.getInstance(context).setListener(
                    new UpdateNotifier.UpdateListener() {
                        @Override
                        public void onUpdate() {
                            if (projectPaths != null) {
                                projectPaths = null;
                            }
                            // restoreLastProject sets projectPaths again only when a mapping is
                            // found. Otherwise the map stays null after an update.
                            restoreLastProject();
                        }
                    });
        }
    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handleStop() {
    }

    /**
     * The load queue and pages are released first. Services are stopped only when they were
     * started.
     */
    @Override
    protected void handleRelease() {
        Log.i("ICSPlayer", "-------------ICS播放器开始注销-------------");
        // 停止队列加载
        LoadQueue.getInstance().release();
        controller.releaseAll();
        if (skipServices) {
            return;
        }
        if (updateService != null) {
            updateService.stop();
            updateService = null;
        }
        if (updateThread != null) {
            updateThread.stopUpdates();
        }
        UpdateNotifier.getInstance(context).clearListener();
    }

    @Override
    protected void handleOtherMsg(Message msg) {
    }
}
