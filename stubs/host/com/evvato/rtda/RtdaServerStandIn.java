/*
 * Stand-in for the real-time data server (settings rtda_ip / rtda_port) that the weather, exchange-rate
 * and web-screenshot zones ask. Own code, written from the player's side (WeatherUpdater, RateManager2,
 * FetchTask). It listens on 127.0.0.1 and answers POSTs whose body is UTF-16LE XML, in UTF-16LE XML:
 *  - /getweather/  <w g= c= dt=/>   the file <data>/weather/<c>.xml (the city's <weather dt=..>...);
 *  - /geter/       <er g= dt=/>     the file <data>/geter/<g>.xml (the group's <Exchange_Rate>...);
 *  - /getimage/    <img n= dt=/>    <xml><img dt=<file time> c=<base64 of the image>/></xml> for the file
 *                                   <data>/getimage/<n>.<any extension>.
 * Data files are kept in UTF-8 and sent re-encoded; a missing file answers 404.
 *
 * Entry point:  RtdaServerStandIn.install(Context app) (data folder stubs/data/rtda, relative to the working
 *               directory) or install(app, dataDir): starts on a free port and writes rtda_ip / rtda_port
 *               into the player's PreferenceStore, the way the net service provisions its settings.
 */
package com.evvato.rtda;

import android.content.Context;

import com.meltevan.preference.PreferenceStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RtdaServerStandIn {
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*['\"]([^'\"]*)['\"]");

    private final File dataDir;
    private final HttpServer http;

    public static RtdaServerStandIn install(Context app) throws IOException {
        return install(app, new File("stubs/data/rtda"));
    }

    public static RtdaServerStandIn install(Context app, File dataDir) throws IOException {
        RtdaServerStandIn server = new RtdaServerStandIn(dataDir);
        PreferenceStore.setValue(app, "rtda_ip", "127.0.0.1");
        PreferenceStore.setValue(app, "rtda_port", String.valueOf(server.getPort()));
        return server;
    }

    private RtdaServerStandIn(File dataDir) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/getweather/", exchange -> answer(exchange, "w", "c", "weather"));
        http.createContext("/geter/", exchange -> answer(exchange, "er", "g", "geter"));
        http.createContext("/getimage/", exchange -> answer(exchange, "img", "n", "getimage"));
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Reads attribute key of the request's element, finds the file named by it in folder, and sends the reply. */
    private void answer(HttpExchange exchange, String element, String key, String folder) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_16LE);
        String name = attribute(request, element, key);
        byte[] reply = null;
        if (name != null) {
            File file = find(new File(dataDir, folder), name, !"getimage".equals(folder));
            if (file != null) {
                String xml = "getimage".equals(folder)
                        ? "<xml><img dt='" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()))
                                + "' c='" + Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())) + "'/></xml>"
                        : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                reply = xml.getBytes(StandardCharsets.UTF_16LE);
            }
        }
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        if (reply != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    private static String attribute(String xml, String element, String key) {
        int start = xml.indexOf("<" + element + " ");
        if (start < 0) {
            return null;
        }
        Matcher m = ATTRIBUTE.matcher(xml.substring(start, xml.indexOf('>', start)));
        while (m.find()) {
            if (m.group(1).equals(key)) {
                return m.group(2);
            }
        }
        return null;
    }

    /** <name>.xml, or for images <name>.<any extension>. */
    private static File find(File dir, String name, boolean xml) {
        if (xml) {
            File file = new File(dir, name + ".xml");
            return file.isFile() ? file : null;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String n = file.getName();
                if (n.lastIndexOf('.') > 0 && n.substring(0, n.lastIndexOf('.')).equals(name)) {
                    return file;
                }
            }
        }
        return null;
    }
}
