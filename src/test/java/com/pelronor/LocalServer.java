/*
 * Serves fixed HTTP answers on the loopback address for the tests, picking each answer by request
 * path. start creates and starts one shared server, and any later call returns at once, so every
 * test class can call it. All requests go to one handler, which builds the whole body as bytes
 * before sending headers, so the length it announces matches what it writes.
 */
package com.pelronor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The web server that runs and tests talk to, on 127.0.0.1:18765: /echo answers the request as
 * JSON (method, query, body, the X-Test header), /status/N answers status N, /file?size=N sends N
 * bytes, /zip sends an archive holding docs/hello.txt, /slow answers after two seconds.
 */
public class LocalServer {
    public static final int PORT = 18765;
    public static final String URL = "http://127.0.0.1:" + PORT;
    private static HttpServer server;

    /**
     * The null check runs under the class lock, so two tests starting at once still bind the port
     * only one time.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        // A cached pool gives /slow its own thread for its two-second sleep while other requests
        // are still answered.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", LocalServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] answer;
        int status = 200;
        if (path.startsWith("/status/")) {
            // For /status/404 the status becomes 404 and the body is the fixed word failed.
            status = Integer.parseInt(path.substring("/status/".length()));
            answer = "failed".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/file")) {
            // For size=100000 the body is 100000 zero bytes; the query is expected to begin with
            // size=.
            answer = new byte[Integer.parseInt(query.substring("size=".length()))];
        } else if (path.equals("/zip")) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            // Closing the zip stream writes the archive's closing records, so toByteArray has to
            // come after this block.
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("docs/hello.txt"));
                zip.write("hello".getBytes(StandardCharsets.UTF_8));
            }
            answer = bytes.toByteArray();
        } else {
            if (path.equals("/slow")) {
                AppDriver.sleep(2000);
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":\"" + (query == null ? "" : query)
                    + "\",\"body\":\"" + ScriptInjector.escape(body) + "\",\"header\":\""
                    + exchange.getRequestHeaders().getFirst("X-Test") + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        // HEAD sends -1, meaning no body follows; other methods announce the exact body length.
        exchange.sendResponseHeaders(status, exchange.getRequestMethod().equals("HEAD") ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!exchange.getRequestMethod().equals("HEAD")) {
                out.write(answer);
            }
        }
    }
}
