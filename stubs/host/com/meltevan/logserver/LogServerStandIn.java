/*
 * Stand-in for the play-log statistics server, own code written from the player's side (SyncModel,
 * JsonRequestParams, VerifyData, DataCallback). It listens on 127.0.0.1 and takes the JSON posts of
 * "mtllog/add" (log_server_type other than 0) and "logservice/mtlstatis/mtlstatis.do" (type 0):
 * {"random":"<ms>","content":"<32 hex digits>","player":"<id>","logs":[{"mtl":..,...},...]}.
 * A post of that shape is kept (its logs, each with the post's player) and answered
 * {"status":200,"message":"ok"}; a post of another shape gets {"status":400,"message":<what is wrong>};
 * after failWith(status) every post gets {"status":status,...} and nothing is kept.
 * Start alone: java -cp <test class path> com.meltevan.logserver.LogServerStandIn [port, default 9103]
 */
package com.meltevan.logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class LogServerStandIn {
    private final HttpServer http;
    private final List<JSONObject> records = new ArrayList<>();
    private int posts;
    private int failStatus = 200;

    private LogServerStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        };
        http.createContext("/mtllog/add", handler);
        http.createContext("/logservice/mtlstatis/mtlstatis.do", handler);
        http.start();
    }

    /** Port 0 takes a free port (see getBaseUrl). */
    public static LogServerStandIn start(int port) throws IOException {
        return new LogServerStandIn(port);
    }

    public static void main(String[] args) throws IOException {
        LogServerStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9103);
        System.out.println("log server: " + server.getBaseUrl());
    }

    /** The value of the player's "log_server" setting for this server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** 200 answers and keeps posts again; any other status is answered to every post. */
    public synchronized void failWith(int status) {
        failStatus = status;
    }

    public synchronized List<JSONObject> getRecords() {
        return new ArrayList<>(records);
    }

    public synchronized int getPosts() {
        return posts;
    }

    private void answer(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            synchronized (this) {
                posts++;
                String wrong = "POST".equals(exchange.getRequestMethod()) ? check(body) : "not a POST";
                if (wrong != null) {
                    reply.put("status", 400).put("message", wrong);
                } else if (failStatus != 200) {
                    reply.put("status", failStatus).put("message", "told to fail");
                } else {
                    JSONObject post = new JSONObject(body);
                    JSONArray logs = post.getJSONArray("logs");
                    for (int i = 0; i < logs.length(); i++) {
                        records.add(logs.getJSONObject(i).put("player", post.getString("player")));
                    }
                    reply.put("status", 200).put("message", "ok");
                }
                System.out.println("log server: " + exchange.getRequestURI() + " " + body + " -> " + reply);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** What is wrong with the post, or null when it has the upload's shape. */
    private static String check(String body) {
        JSONObject post;
        try {
            post = new JSONObject(body);
        } catch (Exception e) {
            return "body is not a JSON object";
        }
        if (!post.optString("random").matches("\\d+")) {
            return "random is not a number";
        }
        if (!post.optString("content").matches("[0-9a-fA-F]{32}")) {
            return "content is not an MD5 in hex";
        }
        if (post.optString("player").isEmpty()) {
            return "player is missing";
        }
        JSONArray logs = post.optJSONArray("logs");
        if (logs == null) {
            return "logs is not an array";
        }
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.optJSONObject(i);
            if (log == null || log.optString("mtl").isEmpty()) {
                return "logs[" + i + "] has no mtl";
            }
        }
        return null;
    }
}
