package com.ixnezo.clib;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * STAND-IN for the linkage cloud's web service, which the app calls over HTTPS at the domain the
 * library gives it (LnkgMiscInfo.doname, WidgetConfig.doname). It listens on this machine's
 * loopback address, at the port the stand-in's settings give (0: any free port), with the
 * self-signed certificate of stubs/linkage-web.p12, which it makes the JVM's HTTPS connections
 * trust. Its answers come from {@link LinkageCloud}, the same state the library's calls change:
 * /cgi-bin/linkuser (mode=resetpasswd) and /cgi-bin/homequery (mode=querylinkage, execlinkage).
 */
class StubWebServer {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static HttpsServer server;

    static synchronized void serve(File keystore, int port) {
        if (server != null) {
            return;
        }
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            System.setProperty("sun.net.httpserver.nodelay", "true");
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/cgi-bin/linkuser", StubWebServer::linkuser);
            server.createContext("/cgi-bin/homequery", StubWebServer::homequery);
            server.start();
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in web server cannot start on port " + port, e);
        }
    }

    static synchronized int port() {
        return server.getAddress().getPort();
    }

    private static void linkuser(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        JSONObject answer = new JSONObject();
        answer.put("result", "resetpasswd".equals(q.get("mode"))
                ? LinkageCloud.resetPassword(q.get("user_name"), q.get("type"), q.get("contacts"), q.get("app_name"))
                : 1);
        send(exchange, answer);
    }

    private static void homequery(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        int homeId = number(q.get("home_id"));
        JSONObject answer;
        if ("querylinkage".equals(q.get("mode"))) {
            answer = LinkageCloud.widgetRules(q.get("key"), homeId);
        } else if ("execlinkage".equals(q.get("mode"))) {
            answer = LinkageCloud.widgetExec(q.get("key"), homeId, number(q.get("rule_id")));
        } else {
            answer = new JSONObject();
            answer.put("result", 3);
        }
        send(exchange, answer);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> out = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static void send(HttpExchange exchange, JSONObject answer) throws IOException {
        StubFileServer.send(exchange, "application/json; charset=utf-8",
                answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
