/*
 * Stand-in for the ICS server (interactive projects), own code written from the player's side
 * (ProjectDownloader, ProjectJsonCodec, HttpClient). It listens on 127.0.0.1 and answers
 * POST /player, a UTF-16LE JSON request, with a UTF-16LE JSON reply of a known Content-Length:
 *  - protocol 2001 {"gc":group,"preurl":url the terminal has,...}: the project published to the group
 *    (groups.properties in the data folder: group=id), as {"id":id,"url":"ics\<id>\<project file>"},
 *    when that url is not preurl or the project's files changed since it was last sent; else, and
 *    for a group without a project, retcode "0001" and no cont;
 *  - protocol 2002 {"preid":[ids]}: those projects (linked projects); "0001" if one is missing.
 * A project is the folder <data>/<id>/ (one .xml/.icp project file and the files it names as
 * ics\<id>\<file>). Answering with a project publishes it: its files are copied to
 * <file server>/ics/<id>/, the folder the net service's file transfers read from.
 */
package com.evvato.icsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class IcsServerStandIn {
    private final File dataDir;
    private final File fileServerDir;
    private final HttpServer http;
    /** Project id -> digest of its files when it was last sent. */
    private final Map<Integer, String> sent = new HashMap<>();

    private IcsServerStandIn(File dataDir, File fileServerDir, int port) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        this.fileServerDir = fileServerDir.getAbsoluteFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/player", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        http.start();
    }

    /** Port 0 takes a free port (see getPort). */
    public static IcsServerStandIn start(File dataDir, File fileServerDir, int port) throws IOException {
        return new IcsServerStandIn(dataDir, fileServerDir, port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-16LE"));
            reply = respond(request).toString().getBytes("UTF-16LE");
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private JSONObject respond(JSONObject request) throws Exception {
        int protocol = request.getInt("protocol");
        JSONObject rp = request.getJSONObject("request");
        JSONObject param = rp.getJSONObject("param");
        JSONArray cont = new JSONArray();
        boolean found = true;
        if (protocol == 2002) {
            JSONArray ids = param.getJSONArray("preid");
            for (int i = 0; i < ids.length(); i++) {
                found &= addProject(cont, ids.getInt(i), null);
            }
        } else {
            String id = groups().getProperty(param.optString("gc"));
            found = id != null && addProject(cont, Integer.parseInt(id.trim()), param.optString("preurl"));
        }
        JSONObject result = new JSONObject();
        result.put("retcode", found ? "0000" : "0001");
        result.put("uscont", rp.optInt("uscont"));
        JSONObject response = new JSONObject();
        response.put("protocol", protocol);
        response.put("result", result);
        response.put("cont", found ? cont : new JSONArray());
        return response;
    }

    private Properties groups() throws IOException {
        Properties groups = new Properties();
        InputStream in = new FileInputStream(new File(dataDir, "groups.properties"));
        try {
            groups.load(in);
        } finally {
            in.close();
        }
        return groups;
    }

    /**
     * Publishes project id and adds it to cont; false when there is no such project, or when the
     * terminal has it (preurl, null for none) and its files are the ones last sent.
     */
    private synchronized boolean addProject(JSONArray cont, int id, String preurl) throws Exception {
        File folder = new File(dataDir, String.valueOf(id));
        File[] files = folder.listFiles();
        if (files == null) {
            return false;
        }
        Arrays.sort(files);
        String projectFile = null;
        MessageDigest digest = MessageDigest.getInstance("MD5");
        for (File f : files) {
            if (!f.isFile()) {
                continue;
            }
            digest.update((f.getName() + "\0").getBytes("UTF-8"));
            digest.update(Files.readAllBytes(f.toPath()));
            if (projectFile == null && (f.getName().endsWith(".xml") || f.getName().endsWith(".icp"))) {
                projectFile = f.getName();
            }
        }
        String url = "ics\\" + id + "\\" + projectFile;
        String version = Arrays.toString(digest.digest());
        String last = sent.get(id);
        if (projectFile == null || url.equals(preurl) && (last == null || last.equals(version))) {
            return false;
        }
        File target = new File(fileServerDir, "ics/" + id);
        target.mkdirs();
        for (File f : files) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(target, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        sent.put(id, version);
        JSONObject project = new JSONObject();
        project.put("id", id);
        project.put("url", url);
        cont.put(project);
        return true;
    }
}
