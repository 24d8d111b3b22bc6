/*
 * Stand-in for the app's backend server: the /OBDS JSON API on 127.0.0.1:8888 (every host name the app
 * writes is mapped to this machine by stubs/server/hosts) and the download host on :8890 (firmware
 * image, app package, brand logos). State lives in memory (Backend); reference data comes from server-data.json.
 * Tests start it in-process with start()/stop(); main() runs it alone.
 */
package com.rennovex.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class BackendServer {
    public static final int PORT = 8888;
    public static final int DOWNLOAD_PORT = 8890;
    /** Where the reference data is read from; relative to the project directory. */
    public static final String DATA_FILE = System.getProperty("stub.server.data", "stubs/server/server-data.json");

    private static HttpServer api;
    private static HttpServer downloads;
    private static Backend backend;

    private BackendServer() {
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("[server] backend stand-in: http://127.0.0.1:" + PORT + "/OBDS, downloads on :" + DOWNLOAD_PORT);
    }

    /** Starts on 8888/8890 with fresh state (stops a running instance first). */
    public static synchronized Backend start() throws IOException {
        return start(PORT, DOWNLOAD_PORT);
    }

    public static synchronized Backend start(int port, int downloadPort) throws IOException {
        stop();
        JsonObject data;
        try (Reader in = new InputStreamReader(new java.io.FileInputStream(new File(DATA_FILE)), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        backend = new Backend(data, port, downloadPort);
        api = bind(port);
        api.createContext("/", BackendServer::serveApi);
        downloads = bind(downloadPort);
        downloads.createContext("/", BackendServer::serveDownload);
        api.start();
        downloads.start();
        return backend;
    }

    public static synchronized void stop() {
        if (api != null) {
            api.stop(0);
            downloads.stop(0);
            api = null;
            downloads = null;
            backend = null;
        }
    }

    /** The running instance's state, or null. */
    public static synchronized Backend backend() {
        return backend;
    }

    /** Binds 127.0.0.1:port; waits a while if another run on this machine still holds the port. */
    private static HttpServer bind(int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.setExecutor(Executors.newCachedThreadPool());
                return server;
            } catch (BindException e) {
                if (i == 60) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    private static void serveApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Backend b = backend;
            if (b == null || !path.startsWith("/OBDS/")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String route = path.substring("/OBDS".length());
            if (route.startsWith("/static/")) {
                Object[] page = b.staticPage(route);
                if (page == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, (String) page[0], (byte[]) page[1]);
                }
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject reply = b.handle(route, body);
            System.out.println("[server] " + ex.getRequestMethod() + " " + path + " -> " + reply.get("status_code"));
            send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void serveDownload(HttpExchange ex) throws IOException {
        try {
            Backend b = backend;
            byte[] file = b == null ? null : b.download(ex.getRequestURI().getPath());
            System.out.println("[server] download " + ex.getRequestURI().getPath() + (file == null ? " -> 404" : " -> " + file.length + " bytes"));
            if (file == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/octet-stream", file);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
