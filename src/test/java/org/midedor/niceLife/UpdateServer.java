/*
 * Runs a JDK HTTP server on a free loopback port that answers /version.json with the JSON it was
 * given. Tests pass url() as the plugin's update-url, and close stops the server at once.
 */
package org.midedor.niceLife;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/** Serves one version list on 127.0.0.1 for the update check. */
final class UpdateServer implements AutoCloseable {
    private final HttpServer http;

    UpdateServer(String json) throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version.json", ex -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
    }

    String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/version.json"; }

    /** Waits up to 10 s for the asynchronous check to log text. */
    static boolean await(Game g, String text) throws InterruptedException {
        // Polls every 100 ms, at most 100 times, and stops as soon as the text appears.
        for (int i = 0; i < 100 && !g.saw(text); i++) Thread.sleep(100);
        return g.saw(text);
    }

    @Override public void close() { http.stop(0); }
}
