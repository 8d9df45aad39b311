/*
 * Stand-in for the outside HTTP servers (SG ad server, access log, update and notification spec
 * hosts): a plain file server on 127.0.0.1 that serves a folder and sets a session cookie.
 */
package localserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LocalServer {
    private final HttpServer server;

    /** Serves the files under root at http://127.0.0.1:PORT/path; port 0 picks a free one. */
    public LocalServer(final File root, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + Long.toHexString(System.nanoTime()) + "; Path=/");
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Answers the requests under path with the handler instead of the files (an API stand-in). */
    public void handle(String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException none) {
            // no context there yet
        }
        server.createContext(path, handler);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server on its own: LocalServer ROOT [PORT]. */
    public static void main(String[] args) throws IOException {
        LocalServer s = new LocalServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("serving " + args[0] + " at " + s.getUrl());
    }
}
