package com.evvato.netservice;

/*
 * Stand-in for the companion net-service app (package com.evvato.netservice), which in the field holds
 * the terminal's connection to the management server. Own code, written from the player's client side.
 *
 * Entry point:  NetServiceStandIn.install(Application app)
 *               (server folder stubs/data/server, settings stubs/data/netservice.properties, paths
 *               relative to the working directory), or install(app, serverDir, settingsFile).
 * It then
 *  - makes the four service actions of com.evvato.netservice resolvable and bindable in this Robolectric
 *    host (com.evvato.NiisNetService, com.evvato.MultNetService, com.evvato.MutilFileTransferService,
 *    com.evvato.NiisFileTransferService), with binders that read the player's Parcels;
 *  - answers the control requests 257.5 (TPL.xml), 257.6 and 257.7 (the file named by the request's
 *    GBK path) from the server folder, as broadcasts "Action.NIIS.network.<P>.<C>";
 *  - copies the files asked for through NiisFileTransferService.register(from, url) from
 *    <server folder>/<from> to url, with progress broadcasts, "<url>.tp_" while incomplete and the
 *    "<url>.md5" sidecar of the source (layout of FileIntegrityChecker / StoredFileHeader);
 *  - serves the same folder over HTTP on 127.0.0.1 (GET <path> and <path>.md5, repeated slashes read as one)
 *    for http_server and hls_server;
 *  - writes the settings the player reads but never writes (PreferenceStore "sharedData": niis_ID,
 *    niis_name, niis_real_ip/_port, realm_host, http_server, hls_server, log_server ... all 127.0.0.1),
 *    keys already set are kept, so other stand-ins may set their own ports first;
 *  - logs in LOGIN_DELAY_MS after install: link state CMD_STATE_ACTION 10, then the terminal's
 *    authorization 273.1, which is always refused (5): this terminal holds no licence of the server;
 *  - sends a server push when told: push(276, 94) etc.; setLinkState(2) / setLinkState(10) drop and
 *    restore the link (a restored link logs in again).
 * All broadcasts need com.permission.MyBroadcast, which the net service holds; install grants it.
 */

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.robolectric.Shadows.shadowOf;

public class NetServiceStandIn {
    public static final String PACKAGE = "com.evvato.netservice";
    public static final String PERMISSION = "com.permission.MyBroadcast";
    public static final long LOGIN_DELAY_MS = 3000;
    /** Authorization the server gives this terminal: 5 = unauthorized. */
    public static final int AUTHORIZATION = 5;
    public static final int BLOCK_SIZE = 1 << 20;

    // file transfer states
    public static final int WAITING = 100000, STARTED = 100001, TRANSFERRING = 100002, FINISHED = 100003,
            FAILED = 100004, SIDECAR = 100006;

    private static NetServiceStandIn current;

    private final Application app;
    private final File serverDir;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String token = UUID.randomUUID().toString().replace("-", "");
    private final ExecutorService transfers = Executors.newSingleThreadExecutor();
    private final Map<String, Future<?>> tasks = new HashMap<>();
    private HttpServer http;
    private volatile int linkState = 2;
    private int pushContext = 0;

    public static NetServiceStandIn install(Application app) {
        return install(app, new File("stubs/data/server"), new File("stubs/data/netservice.properties"));
    }

    public static NetServiceStandIn install(Application app, File serverDir, File settingsFile) {
        if (current != null) {
            current.shutdown();
        }
        current = new NetServiceStandIn(app, serverDir);
        current.start(settingsFile);
        return current;
    }

    public static NetServiceStandIn get() {
        return current;
    }

    private NetServiceStandIn(Application app, File serverDir) {
        this.app = app;
        this.serverDir = serverDir.getAbsoluteFile();
    }

    private void start(File settingsFile) {
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(PERMISSION);
        register(shadowApp, "com.evvato.NiisNetService", "NiisNetService", new NetBinder());
        register(shadowApp, "com.evvato.MultNetService", "MultNetService", new Binder());
        register(shadowApp, "com.evvato.MutilFileTransferService", "MutilFileTransferService", new Binder());
        register(shadowApp, "com.evvato.NiisFileTransferService", "NiisFileTransferService", new TransferBinder());
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                // "//media/a.png" (http_server ends in "/", the player adds another) reads as host "media":
                // served, as a web server does, as /media/a.png
                URI uri = exchange.getRequestURI();
                String path = (uri.getAuthority() == null ? "" : uri.getAuthority()) + uri.getPath();
                boolean sidecar = path.endsWith(".md5");
                File file = serverFile(sidecar ? path.substring(0, path.length() - 4) : path);
                byte[] body = file.isFile() ? (sidecar ? sidecar(file) : Files.readAllBytes(file.toPath())) : null;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            http.start();
        } catch (IOException e) {
            throw new IllegalStateException("net service stand-in: no HTTP port on 127.0.0.1", e);
        }
        provision(settingsFile);
        main.postDelayed(() -> setLinkState(10), LOGIN_DELAY_MS);
    }

    private void register(ShadowApplication shadowApp, String action, String name, IBinder binder) {
        ComponentName component = new ComponentName(PACKAGE, PACKAGE + "." + name);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(action));
        Intent implicit = new Intent(action).setPackage(PACKAGE);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(implicit, component, binder);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(implicit).setComponent(component), component, binder);
    }

    private void provision(File settingsFile) {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("net service stand-in: cannot read " + settingsFile, e);
        }
        SharedPreferences prefs = app.getSharedPreferences("sharedData", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        String served = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        editor.putString("http_server", served);
        editor.putString("hls_server", served); // the stream server serves the same files
        for (String key : settings.stringPropertyNames()) {
            if (prefs.getString(key, "").isEmpty()) {
                editor.putString(key, settings.getProperty(key));
            }
        }
        editor.commit();
    }

    public void shutdown() {
        transfers.shutdownNow();
        main.removeCallbacksAndMessages(null);
        if (http != null) {
            http.stop(0);
        }
    }

    public String getToken() {
        return token;
    }

    /** Link to the server: 10 or 3 connected, 2 or -3 not. A link coming up logs in (273.1). */
    public void setLinkState(int state) {
        boolean up = (state == 10 || state == 3) && !(linkState == 10 || linkState == 3);
        linkState = state;
        Intent intent = new Intent("CMD_STATE_ACTION");
        intent.putExtra("state", state);
        intent.putExtra("reCount", 0);
        intent.putExtra("waitTime", 0);
        app.sendBroadcast(intent);
        if (up) {
            byte[] status = new byte[8];
            ByteBuffer.wrap(status).order(ByteOrder.LITTLE_ENDIAN).putInt(4, AUTHORIZATION);
            push(273, 1, status);
        }
    }

    /** A message of the server to the terminal, e.g. 276.94 (playlist changed) or 278.19 (restart). */
    public void push(int protocol, int command, byte[]... params) {
        int context;
        synchronized (this) {
            context = pushContext;
            pushContext = (pushContext + 1) % 134568;
        }
        broadcast(context, protocol, command, 1, params);
    }

    private void broadcast(int context, int protocol, int command, int iReturn, byte[]... params) {
        Intent intent = new Intent("Action.NIIS.network." + protocol + "." + command);
        intent.putExtra("Context", context);
        intent.putExtra("Protocol", (short) protocol);
        intent.putExtra("Command", (short) command);
        intent.putExtra("ParamCount", (short) params.length);
        int size = 0;
        for (int i = 0; i < params.length; i++) {
            intent.putExtra("param" + i, params[i]);
            size += params[i].length;
        }
        intent.putExtra("DataSize", size);
        intent.putExtra("iReturn", iReturn);
        app.sendBroadcast(intent);
    }

    private File serverFile(String path) {
        return new File(serverDir, path.replace('\\', '/').replaceFirst("^/+", ""));
    }

    /** One control request: header (LE) context, protocol, command, paramCount, dataSize, return, then len + body each. */
    private void handle(byte[] pack) {
        ByteBuffer in = ByteBuffer.wrap(pack).order(ByteOrder.LITTLE_ENDIAN);
        int context = in.getInt();
        short protocol = in.getShort();
        short command = in.getShort();
        short paramCount = in.getShort();
        in.getInt();
        in.getInt();
        byte[][] bodies = new byte[paramCount][];
        for (int i = 0; i < paramCount; i++) {
            bodies[i] = new byte[in.getInt()];
            in.get(bodies[i]);
        }
        if (protocol != 257 || (command != 5 && command != 6 && command != 7)) {
            return; // other commands go to the server and get no answer here
        }
        String path = "TPL.xml";
        if (command != 5) {
            String named = new String(bodies[0], Charset.forName("GBK"));
            path = named.indexOf('\0') >= 0 ? named.substring(0, named.indexOf('\0')) : named;
        }
        File file = serverFile(path);
        try {
            broadcast(context, protocol, command, 1, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            broadcast(context, protocol, command, 0);
        }
    }

    /** The ".md5" sidecar of a file: LE fields, @16 MD5 of bytes 64..end, @40 FILETIME, @48 length, @56 block size, @64 MD5 per block. */
    public static byte[] sidecar(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        int blocks = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        ByteBuffer out = ByteBuffer.allocate(64 + 16 * blocks).order(ByteOrder.LITTLE_ENDIAN);
        out.putLong(40, (file.lastModified() + 11644473600000L) * 10000);
        out.putLong(48, data.length);
        out.putInt(56, BLOCK_SIZE);
        for (int i = 0; i < blocks; i++) {
            MessageDigest md5 = md5();
            md5.update(data, i * BLOCK_SIZE, Math.min(BLOCK_SIZE, data.length - i * BLOCK_SIZE));
            out.position(64 + 16 * i);
            out.put(md5.digest());
        }
        MessageDigest md5 = md5();
        md5.update(out.array(), 64, 16 * blocks);
        out.position(16);
        out.put(md5.digest());
        return out.array();
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void copy(String from, String url) {
        File source = serverFile(from);
        File target = new File(url);
        File partial = new File(url + ".tp_");
        try {
            if (!source.isFile()) {
                throw new IOException("not on the server: " + from);
            }
            target.getParentFile().mkdirs();
            progress(STARTED, from, url, 0, source.length(), false);
            byte[] md5 = sidecar(source);
            try (OutputStream out = new FileOutputStream(url + ".md5")) {
                out.write(md5);
            }
            progress(SIDECAR, from, url, md5.length, md5.length, true);
            partial.createNewFile();
            long done = 0;
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    progress(TRANSFERRING, from, url, done, source.length(), false);
                }
            }
            target.setLastModified(source.lastModified());
            partial.delete();
            progress(FINISHED, from, url, done, source.length(), false);
        } catch (IOException e) {
            progress(FAILED, from, url, 0, source.length(), false);
        } finally {
            synchronized (tasks) {
                tasks.remove(from + "&&" + url);
            }
        }
    }

    private void progress(int state, String from, String url, long complete, long total, boolean isMD5) {
        Intent intent = new Intent("com.evvato.FileTransferService" + token + "." + from + "." + url);
        intent.putExtra("state", state);
        intent.putExtra("fileName", from);
        intent.putExtra("localFilePath", url);
        intent.putExtra("completeLength", complete);
        intent.putExtra("fileLength", total);
        intent.putExtra("isMD5", isMD5);
        intent.putExtra("isDownload", true);
        app.sendBroadcast(intent);
    }

    private int stop(String from, String url) {
        Future<?> task;
        synchronized (tasks) {
            task = tasks.remove(from + "&&" + url);
        }
        if (task == null) {
            return 0;
        }
        task.cancel(true);
        return 1;
    }

    /** "com.evvato.netlogic.aidl.INetServiceAidl": 1 send(ByteArrayData), 2 isReady(). */
    private class NetBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.evvato.netlogic.aidl.INetServiceAidl");
            if (code == 1) {
                byte[] pack = data.readInt() != 0 ? data.createByteArray() : null;
                reply.writeNoException();
                if (pack != null) {
                    main.post(() -> handle(pack));
                }
                return true;
            } else if (code == 2) {
                reply.writeNoException();
                reply.writeInt(linkState == 10 || linkState == 3 ? 1 : 0);
                return true;
            }
            return false;
        }
    }

    /** "com.evvato.filetransfer.aidl.IService": 1 getToken, 2 register, 4 unregister, 6 stopTask. */
    private class TransferBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.evvato.filetransfer.aidl.IService");
            switch (code) {
                case 1:
                    reply.writeNoException();
                    reply.writeString(token);
                    return true;
                case 2: {
                    final String from = data.readString();
                    final String url = data.readString();
                    reply.writeNoException();
                    synchronized (tasks) {
                        if (!tasks.containsKey(from + "&&" + url)) {
                            progress(WAITING, from, url, 0, 0, false);
                            tasks.put(from + "&&" + url, transfers.submit(() -> copy(from, url)));
                        }
                    }
                    return true;
                }
                case 4: {
                    String from = data.readString();
                    String url = data.readString();
                    reply.writeNoException();
                    reply.writeInt(stop(from, url));
                    return true;
                }
                case 6: {
                    String id = data.readString();
                    List<String> keys;
                    synchronized (tasks) {
                        keys = new ArrayList<>(tasks.keySet());
                    }
                    for (String key : keys) {
                        String[] fromUrl = key.split("&&");
                        if (fromUrl[0].equals(id) || fromUrl[1].equals(id)) {
                            stop(fromUrl[0], fromUrl[1]);
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
            }
            return false;
        }
    }
}
