// Replacement for the guide content server that eu.zenrelia.billing.PurchaseService downloads guides
// from through org.taltevik.Importer (base URL R.string.content_server_base_url): the import document
// of a guide of the shipped catalogue, and the files it names (GPX, photos) plus the help and terms
// pages, all from the data folder content/ beside this file.
package replacementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * POST /services/download?productGuid=G&amp;languageCode=L&amp;version=V answers content/products/G.xml
 * with "{base}" replaced by this server's address, when content/products.properties lists G as
 * free, or lists it for sale and the posted form field key is one of the keys content/keys.properties
 * lists as issued for G; a guide for sale answers 402 to any other key (and to a store purchase,
 * whose signature this server cannot check); an unknown one 410, which the client reports as an
 * import error. GET and HEAD of /files/NAME and /content/PATH
 * serve content/files/NAME and content/PATH with their length; a help or terms page in a language
 * that has none serves the English one.
 */
public class ContentServer implements HttpHandler {

    /** System property naming the data folder. */
    public static final String DIR_PROPERTY = "replacementserver.content";
    public static final String DEFAULT_DIR = "stubs/replacementserver/content";

    private static final Map<String, String> TYPES = Map.of(
            "xml", "application/xml; charset=utf-8",
            "gpx", "application/gpx+xml",
            "jpg", "image/jpeg",
            "png", "image/png",
            "html", "text/html; charset=utf-8");

    private final File dir;
    private final String base;

    ContentServer(File dir, String base) {
        this.dir = dir;
        this.base = base;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status;
        try {
            if (path.equals("/services/download")) {
                status = method.equals("POST") ? download(ex) : ReplacementServers.send(ex, 405, "text/plain", new byte[0]);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                status = file(ex, path);
            } else {
                status = ReplacementServers.send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            status = ReplacementServers.send(ex, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes(UTF_8));
        }
        System.out.println("ContentServer: " + method + " " + ex.getRequestURI() + " -> " + status);
        ex.close();
    }

    private int download(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String guid = ReplacementServers.queryParam(ex, "productGuid");
        String kind = guid == null ? null : load("products.properties").getProperty(guid.trim());
        if ("sale".equals(kind) && !issued(guid.trim(), ReplacementServers.param(form, "key"))) {
            return ReplacementServers.send(ex, 402, "text/plain", new byte[0]);
        }
        File document = new File(new File(dir, "products"), guid + ".xml");
        if (kind == null || !document.isFile()) {
            return ReplacementServers.send(ex, 410, "text/plain", new byte[0]);
        }
        String xml = Files.readString(document.toPath(), UTF_8).replace("{base}", base);
        return ReplacementServers.send(ex, 200, TYPES.get("xml"), xml.getBytes(UTF_8));
    }

    /** Whether key is one of the keys content/keys.properties lists as issued for guid. */
    private boolean issued(String guid, String key) throws IOException {
        for (String issued : load("keys.properties").getProperty(guid, "").split(",")) {
            if (!issued.isBlank() && issued.trim().equals(key)) {
                return true;
            }
        }
        return false;
    }

    private Properties load(String name) throws IOException {
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(new File(dir, name).toPath(), UTF_8)) {
            properties.load(in);
        }
        return properties;
    }

    private int file(HttpExchange ex, String path) throws IOException {
        String relative = path.startsWith("/files/") ? path : path.startsWith("/content/") ? path.substring("/content".length()) : null;
        File file = relative == null || relative.contains("..") ? null : new File(dir, relative);
        if (file != null && !file.isFile() && relative.matches("/(help|terms)/[^/]+\\.html")) {
            file = new File(file.getParentFile(), "en.html");
        }
        if (file == null || !file.isFile()) {
            return ReplacementServers.send(ex, 404, "text/plain", new byte[0]);
        }
        String name = file.getName();
        String type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream");
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(file.length()));
            ex.sendResponseHeaders(200, -1);
            return 200;
        }
        ex.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
            in.transferTo(out);
        }
        return 200;
    }
}
