package com.ixnezo.clib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * STAND-IN for the linkage cloud's file server, where the library points the app for the
 * manifests and module templates. It serves the files of a folder under /linkage/ on this
 * machine's loopback address, at the port the stand-in's settings give (0: any free port).
 * A missing file answers 404.
 */
class StubFileServer {
    private static HttpServer server;
    private static File root;

    static synchronized void serve(File dir, int port) {
        root = dir;
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in file server cannot listen on port " + port, e);
        }
        server.createContext("/linkage/", StubFileServer::handle);
        server.start();
    }

    static synchronized int port() {
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/linkage/".length());
        File file = new File(root, name);
        if (name.contains("/") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, name.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream",
                Files.readAllBytes(file.toPath()));
    }

    /** Answers 200 with the body, of this content type (the web server's answers too). */
    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
