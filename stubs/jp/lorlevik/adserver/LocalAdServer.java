// Stand-in for the ad servers this project talks to: a small HTTP server on 127.0.0.1 that answers each path with what the example or test put there (bids, network lists, VAST, media files).
package jp.lorlevik.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP server bound to 127.0.0.1 on an ephemeral port. Each path answers with the status, content
 * type and body last put for it; a path with nothing put answers 404. The query string is ignored
 * for matching but kept in {@link #requests()}.
 */
public class LocalAdServer {

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Map<String, Response> mResponses = new ConcurrentHashMap<>();
    private final List<String> mRequests = new ArrayList<>();

    private LocalAdServer(HttpServer server, ExecutorService executor) {
        mServer = server;
        mExecutor = executor;
    }

    /**
     * Binds a new server to 127.0.0.1 on a free port and starts it.
     *
     * @throws UncheckedIOException when the socket cannot be bound
     */
    public static LocalAdServer start() {
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "LocalAdServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        final LocalAdServer adServer = new LocalAdServer(server, executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                adServer.answer(exchange);
            }
        });
        server.setExecutor(executor);
        server.start();
        return adServer;
    }

    /**
     * @return "http://127.0.0.1:" followed by the bound port, with no trailing slash
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Sets the answer for a path such as "/bid", replacing an earlier one. A null content type
     * sends no Content-Type header.
     */
    public void put(String path, int status, String contentType, byte[] body) {
        mResponses.put(path, new Response(status, contentType, body == null ? new byte[0] : body));
    }

    /**
     * Sets a 200 answer whose body is the UTF-8 bytes of the given text.
     */
    public void put(String path, String contentType, String body) {
        put(path, 200, contentType, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return a copy of the path and query of every request received so far, oldest first
     */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /**
     * Closes the socket at once and stops the handler threads.
     */
    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getRawPath();
            final String query = exchange.getRequestURI().getRawQuery();
            synchronized (mRequests) {
                mRequests.add(query == null ? path : path + "?" + query);
            }
            drain(exchange.getRequestBody());

            final Response response = mResponses.get(path);
            if (response == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (response.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", response.contentType);
            }
            // -1 means no body; 0 would mean a chunked body of unknown length.
            final boolean noBody = response.status == 204 || response.body.length == 0
                    || "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            if (noBody) {
                exchange.sendResponseHeaders(response.status, -1);
                return;
            }
            exchange.sendResponseHeaders(response.status, response.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(response.body);
            out.flush();
        } finally {
            exchange.close();
        }
    }

    private static void drain(InputStream in) throws IOException {
        final byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // discard the request body
        }
    }

    private static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }
}
