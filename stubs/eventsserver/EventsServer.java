// A stand-in for the app's events server (the real one can't be had here): serves the routes the
// app calls under /1.1/ from stubs/eventsserver/events.json.
// Times in events.json: "startMinutes" from now, or "day"+"hour" from today's midnight; "durationMinutes"; "createdMinutes" ago.
package eventsserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class EventsServer {

    private static final String PREFIX = "/1.1/";
    private static final String[] COPIED_KEYS = {"id", "name", "description", "organizerid", "place",
            "price", "website", "phone", "mail", "twitter", "facebook", "category", "views"};
    // events/all/<order> or events/<order>/<window>
    private static final Set<String> LISTS = Set.of("events/all/popular", "events/all/recent",
            "events/all/proximity", "events/popular/today", "events/popular/tomorrow",
            "events/popular/soon", "events/proximity/today", "events/proximity/tomorrow",
            "events/proximity/soon");

    public final List<String> gcmIds = Collections.synchronizedList(new ArrayList<>());
    public final Set<Integer> favourites = Collections.synchronizedSet(new LinkedHashSet<>());
    public final Set<Integer> follows = Collections.synchronizedSet(new LinkedHashSet<>());

    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final Map<String, Headers> lastHeaders = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final JSONObject organizers;
    private final JSONArray events;
    private final long now; // Unix seconds, fixed at start
    private final ZoneId zone = ZoneId.systemDefault();
    private final LocalDate today;

    private EventsServer(HttpServer server, JSONObject data) throws JSONException {
        this.server = server;
        this.organizers = data.getJSONObject("organizers");
        this.events = data.getJSONArray("events");
        this.now = Instant.now().getEpochSecond();
        this.today = LocalDate.ofInstant(Instant.ofEpochSecond(now), zone);
    }

    public static EventsServer start(int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/eventsserver/events.json")), UTF_8);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server = HttpServer.create(address, 0);
        EventsServer s;
        try {
            s = new EventsServer(server, new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("bad events.json: " + e.getMessage(), e);
        }
        server.createContext("/", s::handle);
        server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    public Map<String, String> lastParams(String route) {
        return lastParams.get(route);
    }

    public String lastHeader(String route, String name) {
        Headers h = lastHeaders.get(route);
        return h == null ? null : h.getFirst(name);
    }

    public static void main(String[] args) throws IOException {
        EventsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), params);
            lastParams.put(route, Collections.unmodifiableMap(params));
            lastHeaders.put(route, ex.getRequestHeaders());

            if (!path.startsWith(PREFIX)) {
                sendJson(ex, 404, error("unknown route"));
            } else if (LISTS.contains(route)) {
                String[] part = route.split("/");
                boolean all = part[1].equals("all");
                sendJson(ex, 200, results(list(params, all ? "all" : part[2], all ? part[2] : part[1])));
            } else if (route.equals("organizers/events")) {
                sendJson(ex, 200, results(organizerEvents(Integer.parseInt(required(params, "id")))));
            } else if (route.equals("events/thumbnail")) {
                send(ex, 200, "image/png", thumbnail(required(params, "id")));
            } else if (route.equals("gcm/add")) {
                gcmIds.add(required(params, "regId"));
                sendJson(ex, 200, new JSONObject(Map.of("success", 1)));
            } else if (route.equals("favourites/add") || route.equals("favourites/delete")
                    || route.equals("organizers/follow") || route.equals("organizers/unfollow")) {
                Set<Integer> set = route.startsWith("favourites") ? favourites : follows;
                int id = Integer.parseInt(required(params, "id"));
                if (route.endsWith("add") || route.endsWith("/follow")) {
                    set.add(id);
                } else {
                    set.remove(id);
                }
                sendJson(ex, 200, new JSONObject(Map.of("success", 1)));
            } else {
                sendJson(ex, 404, error("unknown route: " + route));
            }
        } catch (IllegalArgumentException e) {
            sendJson(ex, 400, error(e.getMessage()));
        } catch (JSONException e) {
            sendJson(ex, 500, error(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private List<JSONObject> list(Map<String, String> params, String window, String order)
            throws JSONException {
        int count = Integer.parseInt(params.getOrDefault("count", "20"));
        String mask = params.get("categories");
        boolean proximity = order.equals("proximity");
        if (proximity && (!params.containsKey("latitude") || !params.containsKey("longitude"))) {
            throw new IllegalArgumentException("latitude and longitude are required");
        }
        double lat = proximity ? Double.parseDouble(params.get("latitude")) : 0;
        double lon = proximity ? Double.parseDouble(params.get("longitude")) : 0;
        double radius = Double.parseDouble(params.getOrDefault("radius", "20"));
        boolean all = window.equals("all");
        int first = window.equals("tomorrow") ? 1 : window.equals("soon") ? 2 : 0;
        long from = all ? Long.MIN_VALUE : midnight(first);
        long to = all ? Long.MAX_VALUE : midnight(window.equals("soon") ? 7 : first + 1);
        List<JSONObject> kept = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            int category = e.getInt("category");
            boolean inMask = mask == null
                    || (category >= 1 && category <= mask.length() && mask.charAt(category - 1) == '1');
            if (end(e) > now && start(e) < to && end(e) > from && inMask
                    && (!proximity || distance(e, lat, lon) <= radius)) {
                kept.add(e);
            }
        }
        kept.sort(order.equals("popular") ? Comparator.comparingInt((JSONObject e) -> -e.optInt("views"))
                : order.equals("recent") ? Comparator.comparingInt((JSONObject e) -> e.optInt("createdMinutes"))
                        : Comparator.comparingDouble((JSONObject e) -> distance(e, lat, lon)));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : kept.subList(0, Math.max(0, Math.min(count, kept.size())))) {
            JSONObject r = reply(e);
            if (proximity) {
                r.put("distance", Math.round(distance(e, lat, lon) * 10) / 10.0);
            }
            out.add(r);
        }
        return out;
    }

    private List<JSONObject> organizerEvents(int organizer) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.getInt("organizerid") == organizer && end(e) > now) {
                out.add(reply(e));
            }
        }
        out.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("timestart")));
        return out;
    }

    private JSONObject reply(JSONObject e) throws JSONException {
        JSONObject r = new JSONObject();
        for (String key : COPIED_KEYS) {
            r.put(key, e.get(key));
        }
        r.put("organizername", organizers.getString(String.valueOf(e.getInt("organizerid"))));
        r.put("timestart", start(e));
        r.put("timeend", end(e));
        r.put("starting", end(e) - start(e) >= 24 * 3600); // spans a day or more
        return r;
    }

    private long midnight(int days) {
        return today.plusDays(days).atStartOfDay(zone).toEpochSecond();
    }

    private long start(JSONObject e) {
        return e.has("startMinutes") ? now + 60L * e.optLong("startMinutes")
                : today.plusDays(e.optLong("day")).atTime(e.optInt("hour"), 0).atZone(zone).toEpochSecond();
    }

    private long end(JSONObject e) {
        return start(e) + 60L * e.optLong("durationMinutes");
    }

    // haversine distance in km
    private static double distance(JSONObject e, double lat, double lon) {
        double dLat = Math.toRadians(e.optDouble("latitude") - lat);
        double dLon = Math.toRadians(e.optDouble("longitude") - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(e.optDouble("latitude"))) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    // a 64x64 PNG of one colour derived from the id
    private static byte[] thumbnail(String id) throws IOException {
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, (id.hashCode() * 0x9E3779B1) >>> 8);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : (form == null ? "" : form).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                into.put(URLDecoder.decode(name, UTF_8), URLDecoder.decode(value, UTF_8));
            }
        }
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing parameter: " + name);
        }
        return value;
    }

    private static JSONObject results(List<JSONObject> list) {
        return new JSONObject(Map.of("results", new JSONArray(list)));
    }

    private static JSONObject error(String message) {
        return new JSONObject(Map.of("error", message == null ? "bad request" : message));
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
