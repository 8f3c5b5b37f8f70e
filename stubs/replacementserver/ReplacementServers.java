// Starts the small replacements for the servers the app talks to and that can't be had, all on
// 127.0.0.1: the account and trip server (port 8081, R.string.cykloserver_base_url), the guide
// content server (port 8082, R.string.content_server_base_url) and the routing server (port 8083,
// R.string.routing_server_base_url).
package replacementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServers {

    public static final int ACCOUNTS = 8081, CONTENT = 8082, ROUTING = 8083;

    private static final Map<Integer, HttpServer> running = new HashMap<>();

    /**
     * The optional first argument names the accounts file; otherwise the system property
     * {@value AccountServer#FILE_PROPERTY}, otherwise {@value AccountServer#DEFAULT_FILE}.
     */
    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0]
                : System.getProperty(AccountServer.FILE_PROPERTY, AccountServer.DEFAULT_FILE)));
        System.out.println("Replacement servers running on 127.0.0.1");
    }

    /** Starts every replacement server in this process; accounts is the file that keeps users and trips. */
    public static synchronized void start(File accounts) throws IOException {
        serve(ACCOUNTS, new AccountServer(accounts));
        serve(CONTENT, new ContentServer(new File(System.getProperty(ContentServer.DIR_PROPERTY, ContentServer.DEFAULT_DIR)),
                "http://127.0.0.1:" + CONTENT + "/"));
        serve(ROUTING, new RoutingServer(new File(System.getProperty(RoutingServer.DIR_PROPERTY, RoutingServer.DEFAULT_DIR))));
    }

    /** Serves handler on 127.0.0.1:port on daemon threads; what ran on that port before is stopped first. */
    static synchronized void serve(int port, HttpHandler handler) throws IOException {
        stop(port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        running.put(port, server);
    }

    /** Stops the server on port, if one runs. */
    public static synchronized void stop(int port) {
        HttpServer server = running.remove(port);
        if (server != null) {
            server.stop(0);
        }
    }

    /** The decoded value of a query parameter of the request, null when it has none */
    static String queryParam(HttpExchange ex, String name) {
        return param(ex.getRequestURI().getRawQuery(), name);
    }

    /** The decoded value of parameter name in a query or form-encoded body, null when it has none */
    static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), UTF_8);
                }
            }
        }
        return null;
    }

    /** Answers the request with status and body (none when empty); returns status. */
    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        return status;
    }
}
