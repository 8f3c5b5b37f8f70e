// Replacement for the account and trip server that eu.zenrelia.CykloserverClient talks to (base URL
// R.string.cykloserver_base_url): users with e-mail and password, token login, registration, and
// each user's trips, kept in a JSON file so that a restart keeps them.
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
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AccountServer implements HttpHandler {

    /** System property naming the JSON file that keeps users and trips. */
    public static final String FILE_PROPERTY = "replacementserver.accounts";
    public static final String DEFAULT_FILE = "target/replacement-accounts.json";
    /** Uploads with more points are refused with 413, which the client reports as too many points. */
    static final int MAX_POINTS = 5000;

    private final Gson gson = new Gson();
    private final File file;
    private final Store store;

    static class Store {
        long nextTripId = 1;
        List<User> users = new ArrayList<>();
        List<Trip> trips = new ArrayList<>();
    }

    static class User {
        String email;
        String password;
        String name;
        String surname;
        String uuid;
        List<String> tokens = new ArrayList<>();
    }

    static class Trip {
        long id;
        String owner;
        String akey;
        /** "yyyy-MM-dd HH:mm:ss" in the default time zone, which the client parses the same way. */
        String lastupdate;
        /** As uploaded: name, description, type, difficulty, height, color, points [{x: lon, y: lat}]... */
        JsonObject tourdata;
    }

    private record Reply(int status, String type, String body) {
    }

    AccountServer(File file) throws IOException {
        this.file = file;
        // a missing or empty file (a fresh temp file) starts an empty store
        store = file.length() > 0 ? gson.fromJson(Files.readString(file.toPath()), Store.class) : new Store();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Reply reply;
        try {
            String[] p = path.replaceAll("^/+|/+$", "").split("/+");
            synchronized (store) {
                reply = route(ex.getRequestMethod(), p, ex);
            }
        } catch (RuntimeException e) {
            reply = text(400, "Bad request: " + e.getMessage());
        }
        System.out.println("AccountServer: " + ex.getRequestMethod() + " " + path + " -> " + reply.status);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ReplacementServers.send(ex, reply.status, reply.type, reply.body.getBytes(UTF_8));
        ex.close();
    }

    private Reply route(String method, String[] p, HttpExchange ex) throws IOException {
        if (p[0].equals("users")) {
            if (p.length == 1 && method.equals("POST")) {
                return login(readJson(ex));
            }
            if (p.length == 2 && p[1].equals("reg") && method.equals("POST")) {
                return register(readJson(ex));
            }
            if (p.length == 2 && method.equals("GET")) {
                // Any non-zero number tells the client that the account exists.
                return json(Map.of("email", findUser(URLDecoder.decode(p[1], UTF_8)) != null ? 1 : 0));
            }
        } else if (p[0].equals("trips")) {
            User user = authorizedUser(ex);
            if (user == null) {
                return text(401, "");
            }
            if (p.length == 1 && method.equals("GET")) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Trip t : store.trips) {
                    if (t.owner.equals(user.email)) {
                        list.add(Map.of("akey", t.akey, "id", t.id, "lastupdate", t.lastupdate));
                    }
                }
                return json(list);
            }
            if (p.length == 1 && method.equals("POST")) {
                return save(user, null, readJson(ex));
            }
            if (p.length == 2) {
                Trip trip = findTrip(user, p[1]);
                if (trip == null) {
                    return text(404, "Trip not found");
                }
                switch (method) {
                    case "GET":
                        if (!trip.akey.equals(ReplacementServers.queryParam(ex, "akey"))) {
                            return text(404, "Trip not found");
                        }
                        return json(detail(trip));
                    case "PUT":
                        return save(user, trip, readJson(ex));
                    case "DELETE":
                        store.trips.remove(trip);
                        persist();
                        // The client accepts only this lowercase status.
                        return json(Map.of("status", "ok"));
                }
            }
        }
        return text(404, "Not found");
    }

    private Reply register(JsonObject body) throws IOException {
        String email = string(body, "email");
        String password = string(body, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return text(400, "Missing e-mail or password");
        }
        if (findUser(email) != null) {
            // Plain text where the client expects JSON: its parser fails, which the client shows as
            // "e-mail already exists".
            return text(200, "Email exists");
        }
        User user = new User();
        user.email = email;
        user.password = password;
        user.name = string(body, "name");
        user.surname = string(body, "surname");
        user.uuid = UUID.randomUUID().toString();
        store.users.add(user);
        persist();
        return json(Map.of("uuid", user.uuid));
    }

    private Reply login(JsonObject body) throws IOException {
        User user = findUser(string(body, "email"));
        if (user == null || !user.password.equals(string(body, "password"))) {
            // The client reads a 401 as wrong credentials and ignores its body.
            return text(401, "");
        }
        String token = UUID.randomUUID().toString();
        user.tokens.add(token);
        persist();
        return json(Map.of("token", token));
    }

    /** Creates a trip (trip == null) or replaces its tour data; either way lastupdate becomes now. */
    private Reply save(User user, Trip trip, JsonObject body) throws IOException {
        JsonObject tourdata = body.getAsJsonObject("tourdata");
        if (tourdata == null) {
            return text(400, "Missing tourdata");
        }
        JsonArray points = tourdata.getAsJsonArray("points");
        if (points != null && points.size() > MAX_POINTS) {
            return text(413, "Too many points");
        }
        if (trip == null) {
            trip = new Trip();
            trip.id = store.nextTripId++;
            trip.owner = user.email;
            trip.akey = UUID.randomUUID().toString().replace("-", "");
            store.trips.add(trip);
        }
        trip.tourdata = tourdata;
        trip.lastupdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        persist();
        return json(detail(trip));
    }

    /** The trip as the client reads it: points as [lat, lon] numbers, length in km. */
    private Map<String, Object> detail(Trip trip) {
        JsonObject td = trip.tourdata;
        List<double[]> points = new ArrayList<>();
        double km = 0;
        JsonArray uploaded = td.getAsJsonArray("points");
        if (uploaded != null) {
            for (JsonElement e : uploaded) {
                JsonObject point = e.getAsJsonObject();
                double[] latLon = {point.get("y").getAsDouble(), point.get("x").getAsDouble()};
                if (!points.isEmpty()) {
                    km += distanceKm(points.get(points.size() - 1), latLon);
                }
                points.add(latLon);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "OK");
        reply.put("idTour", String.valueOf(trip.id));
        reply.put("aKey", trip.akey);
        reply.put("lastupdate", trip.lastupdate);
        reply.put("name", string(td, "name"));
        reply.put("description", string(td, "description"));
        reply.put("idType", string(td, "type"));
        reply.put("idDifficulty", (int) number(td, "difficulty"));
        reply.put("height", (float) number(td, "height"));
        // The client needs a positive length for a downloaded track.
        reply.put("length", (float) Math.max(km, 0.001));
        reply.put("lineColor", string(td, "color"));
        reply.put("points", points);
        reply.put("pois", List.of());
        reply.put("photos", List.of());
        return reply;
    }

    private static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private User findUser(String email) {
        for (User u : store.users) {
            if (u.email.equals(email)) {
                return u;
            }
        }
        return null;
    }

    private Trip findTrip(User user, String id) {
        for (Trip t : store.trips) {
            if (String.valueOf(t.id).equals(id) && t.owner.equals(user.email)) {
                return t;
            }
        }
        return null;
    }

    /** The client sends "Authorization: Bearer: token"; "Bearer token" is taken too. */
    private User authorizedUser(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return null;
        }
        String token = header.replaceFirst("^Bearer:?", "").trim();
        for (User u : store.users) {
            if (u.tokens.contains(token)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject readJson(HttpExchange ex) {
        JsonObject body = gson.fromJson(new InputStreamReader(ex.getRequestBody(), UTF_8), JsonObject.class);
        return body != null ? body : new JsonObject();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double number(JsonObject o, String key) {
        String s = string(o, key);
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    private void persist() throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Files.writeString(file.toPath(), gson.toJson(store));
    }

    private Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body);
    }
}
