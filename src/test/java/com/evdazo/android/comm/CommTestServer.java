package com.evdazo.android.comm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small HTTP server on 127.0.0.1 (a free port) for the comm tests: records each request and
 * answers with the status, headers and body that the test sets.
 */
public class CommTestServer implements AutoCloseable {

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public volatile int status = 200;
    public volatile String contentType = "text/plain";
    public volatile byte[] response = new byte[0];
    public final Map<String, String> responseHeaders = new java.util.concurrent.ConcurrentHashMap<>();

    public CommTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void respond(int status, String contentType, String body) {
        this.status = status;
        this.contentType = contentType;
        this.response = body.getBytes(StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
        }
        requests.add(new Request(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                ex.getRequestHeaders(), bos.toByteArray()));
        ex.getResponseHeaders().set("Content-Type", contentType);
        for (Map.Entry<String, String> h : responseHeaders.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean noBody = "HEAD".equals(ex.getRequestMethod()) || response.length == 0;
        ex.sendResponseHeaders(status, noBody ? -1 : response.length);
        if (!noBody) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(response);
            }
        }
        ex.close();
    }

    /** A port on 127.0.0.1 where nothing listens. */
    public static int freePort() throws IOException {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
