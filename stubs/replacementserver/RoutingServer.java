// Replacement for the routing server that eu.zenrelia.util.HttpServices talks to (base URL
// R.string.routing_server_base_url): place search over routing-places.json, a straight-line route
// through the asked points, and an elevation profile from the height grid in routing-heights.json.
package replacementserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class RoutingServer implements HttpHandler {

    /** System property naming the folder that holds routing-places.json and routing-heights.json. */
    public static final String DIR_PROPERTY = "replacementserver.routing";
    public static final String DEFAULT_DIR = "stubs/replacementserver";
    /** Speeds in km/h for the client's route types. */
    static final Map<String, Double> SPEEDS = Map.of("walk", 5.0, "cycle", 15.0, "car", 50.0);
    /** A route leg is cut into pieces of at most this many metres, so the profile has points along it. */
    static final double PIECE_METRES = 100;

    private final Gson gson = new Gson();
    /** Features in the Photon shape the client reads. */
    private final JsonArray places;
    private final Grid grid;

    /** Heights in metres on a regular grid: row 0 is the south edge, column 0 the west edge. */
    static class Grid {
        double south;
        double west;
        double step;
        int[][] heights;
    }

    private record Reply(int status, String body) {
    }

    RoutingServer(File dir) throws IOException {
        places = gson.fromJson(Files.readString(new File(dir, "routing-places.json").toPath()), JsonObject.class)
                .getAsJsonArray("features");
        grid = gson.fromJson(Files.readString(new File(dir, "routing-heights.json").toPath()), Grid.class);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Reply reply;
        try {
            reply = route(ex.getRequestMethod(), path, ex);
        } catch (RuntimeException e) {
            reply = new Reply(400, "{\"message\":\"Bad request\"}");
        }
        System.out.println("RoutingServer: " + ex.getRequestMethod() + " " + path + " -> " + reply.status);
        ReplacementServers.send(ex, reply.status, "application/json; charset=utf-8", reply.body.getBytes(UTF_8));
        ex.close();
    }

    private Reply route(String method, String path, HttpExchange ex) {
        if (path.equals("/services/photon") && method.equals("GET")) {
            return json(Map.of("features", search(ReplacementServers.queryParam(ex, "q"))));
        }
        if (path.equals("/services/route2") && method.equals("GET")) {
            return navigate(ReplacementServers.queryParam(ex, "loc"), ReplacementServers.queryParam(ex, "type"));
        }
        if (path.equals("/services/profile") && method.equals("POST")) {
            JsonObject body = gson.fromJson(new InputStreamReader(ex.getRequestBody(), UTF_8), JsonObject.class);
            JsonArray flat = body.getAsJsonArray("path");
            List<Integer> profile = new ArrayList<>();
            // The path is flat: lat, lon, lat, lon...
            for (int i = 0; i + 1 < flat.size(); i += 2) {
                profile.add((int) Math.round(height(flat.get(i).getAsDouble(), flat.get(i + 1).getAsDouble())));
            }
            return json(Map.of("profile", profile));
        }
        return new Reply(404, "{\"message\":\"Not found\"}");
    }

    /** The places whose name holds the query, ignoring case and accents. */
    private JsonArray search(String query) {
        JsonArray found = new JsonArray();
        String q = fold(query == null ? "" : query.trim());
        if (!q.isEmpty()) {
            for (JsonElement place : places) {
                String name = place.getAsJsonObject().getAsJsonObject("properties").get("name").getAsString();
                if (fold(name).contains(q)) {
                    found.add(place);
                }
            }
        }
        return found;
    }

    /**
     * loc is "lon,lat" per point; the client's separator arrives as a literal "%3B" after one
     * decoding, and ";" is taken too. Each leg is one step whose line runs straight to the next point.
     */
    private Reply navigate(String loc, String type) {
        Double speed = SPEEDS.get(type);
        String[] points = loc == null ? new String[0] : loc.split("%3B|;");
        if (speed == null || points.length < 2) {
            return new Reply(400, "{\"code\":\"InvalidQuery\"}");
        }
        double metresPerSecond = speed / 3.6;
        List<Map<String, Object>> legs = new ArrayList<>();
        double total = 0;
        for (int i = 0; i + 1 < points.length; i++) {
            double[] a = lonLat(points[i]);
            double[] b = lonLat(points[i + 1]);
            double metres = distanceMetres(a, b);
            int pieces = Math.max(1, (int) Math.ceil(metres / PIECE_METRES));
            List<double[]> line = new ArrayList<>();
            for (int k = 0; k <= pieces; k++) {
                double f = (double) k / pieces;
                line.add(new double[]{round6(a[0] + (b[0] - a[0]) * f), round6(a[1] + (b[1] - a[1]) * f)});
            }
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("distance", metres);
            step.put("duration", metres / metresPerSecond);
            step.put("geometry", Map.of("type", "LineString", "coordinates", line));
            Map<String, Object> leg = new LinkedHashMap<>();
            leg.put("distance", metres);
            leg.put("duration", metres / metresPerSecond);
            leg.put("steps", List.of(step));
            legs.add(leg);
            total += metres;
        }
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("distance", total);
        route.put("duration", total / metresPerSecond);
        route.put("legs", legs);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "Ok");
        reply.put("routes", List.of(route));
        return json(reply);
    }

    /** Bilinear between the four grid heights around the point; outside the grid its edge is used. */
    private double height(double lat, double lon) {
        int rows = grid.heights.length;
        int cols = grid.heights[0].length;
        double y = Math.max(0, Math.min(rows - 1, (lat - grid.south) / grid.step));
        double x = Math.max(0, Math.min(cols - 1, (lon - grid.west) / grid.step));
        int r = Math.min((int) y, rows - 2);
        int c = Math.min((int) x, cols - 2);
        double fy = y - r;
        double fx = x - c;
        int[] south = grid.heights[r];
        int[] north = grid.heights[r + 1];
        return (south[c] * (1 - fx) + south[c + 1] * fx) * (1 - fy) + (north[c] * (1 - fx) + north[c + 1] * fx) * fy;
    }

    private static double[] lonLat(String point) {
        String[] p = point.split(",");
        return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
    }

    private static double distanceMetres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]);
        double dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double round6(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFKD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private Reply json(Object body) {
        return new Reply(200, gson.toJson(body));
    }
}
