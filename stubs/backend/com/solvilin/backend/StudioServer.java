// Stand-in for the studio's booking server, for local runs and tests. The real server can't be
// had, so this small JDK HttpServer answers the app's API from stubs/backend/studio-data.json
// (or the file named by the system property "studio.data"). Every answer is computed from that
// data: member filtering, stats, remaining places, session and booking statuses; posted profile
// fields are kept in memory. The studio and everything in the data are fictional.
package com.solvilin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StudioServer {
    private static final Map<Integer, StudioServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter JOIN_FORMAT = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    private static final DateTimeFormatter MONTH_FORMAT = DateTimeFormatter.ofPattern("MMM yyyy", Locale.US);
    private static final List<String> SECTIONS = List.of("Personal", "Address", "Custom Fields");
    private static final Set<String> ATTENDED = Set.of("booked", "checkedIn");

    /** Thrown by a handler to answer with an error status and {"message": ...}. */
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    private record Member(String id, LocalDate joinDate, Set<String> packages, Map<String, String> values) { }
    private record Session(String id, String kind, String siteID, String name, LocalDate date, String startTime,
                           int duration, String instructor, String roomName, String locationType, String timeZone,
                           int capacity, boolean waitlist, String status, String requiredPackage) { }
    private record Booking(String id, String clientID, String sessionID, String status, int spotID, String spotName,
                           boolean paymentPending, int waitlistNumber, String buddyName, String buddyID) { }

    private final HttpServer http;
    private final ExecutorService executor;
    private final int port;
    /** The day the data was loaded; session dates are this day + dayOffset, and "today" below is this day. */
    private final LocalDate today = LocalDate.now();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, JsonObject> sites = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private final List<Booking> bookings = new ArrayList<>();
    private final JsonObject fields;

    private StudioServer(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject(); // lenient: the file starts with // comments
        }
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            Set<String> packages = new HashSet<>();
            m.getAsJsonArray("packages").forEach(p -> packages.add(p.getAsString()));
            Map<String, String> values = new LinkedHashMap<>();
            m.getAsJsonObject("values").entrySet().forEach(v -> values.put(v.getKey(), v.getValue().getAsString()));
            members.put(str(m, "clientID", null), new Member(str(m, "clientID", null),
                    LocalDate.parse(str(m, "joinDate", null)), packages, values));
        }
        for (JsonElement e : data.getAsJsonArray("sites")) sites.put(str(e.getAsJsonObject(), "siteID", null), e.getAsJsonObject());
        JsonObject templates = data.getAsJsonObject("templates");
        for (JsonElement e : data.getAsJsonArray("sessions")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            if (s.has("template")) {  // keys the session lacks come from its template
                templates.getAsJsonObject(s.get("template").getAsString()).entrySet()
                        .forEach(t -> { if (!s.has(t.getKey())) s.add(t.getKey(), t.getValue()); });
            }
            String siteID = str(s, "siteID", null);
            if (!sites.containsKey(siteID)) throw new IllegalStateException("Unknown site " + siteID + " in " + s);
            sessions.add(new Session(str(s, "sessionID", null), str(s, "kind", "class"), siteID, str(s, "name", ""),
                    today.plusDays(s.get("dayOffset").getAsInt()), str(s, "startTime", "00:00:00"), num(s, "duration"),
                    str(s, "instructor", ""), str(s, "roomName", ""), str(s, "locationType", "inPerson"),
                    str(s, "timeZone", str(sites.get(siteID), "timeZone", "UTC")), num(s, "capacity"),
                    bool(s, "waitlist"), str(s, "status", null), str(s, "requiredPackage", null)));
        }
        for (Map.Entry<String, JsonElement> perMember : data.getAsJsonObject("bookings").entrySet()) {
            for (JsonElement e : perMember.getValue().getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                Booking booking = new Booking(str(b, "bookingID", null), perMember.getKey(), str(b, "sessionID", null),
                        str(b, "status", ""), num(b, "spotID"), str(b, "spotName", ""), bool(b, "paymentPending"),
                        num(b, "waitlistNumber"), str(b, "buddyName", ""), str(b, "buddyID", ""));
                if (!members.containsKey(booking.clientID()) || sessionById(booking.sessionID()) == null)
                    throw new IllegalStateException("Booking with unknown member or session: " + b);
                bookings.add(booking);
            }
        }
        fields = data.getAsJsonObject("fields");

        http = HttpServer.create(new InetSocketAddress(port), 0);
        this.port = http.getAddress().getPort();
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the port, or returns the instance already running there. */
    public static synchronized StudioServer start(int port) {
        StudioServer running = RUNNING.get(port);
        if (running != null) return running;
        Path data = Path.of(System.getProperty("studio.data", "stubs/backend/studio-data.json"));
        try {
            StudioServer server = new StudioServer(port, data);
            RUNNING.put(port, server);
            if (port == 0) RUNNING.put(server.port, server);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the studio stand-in on port " + port + " with data "
                    + data.toAbsolutePath() + ": " + e, e);
        }
    }

    public int port() { return port; }

    public void stop() {
        synchronized (StudioServer.class) { RUNNING.values().removeIf(s -> s == this); }
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StudioServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Studio stand-in listening on http://localhost:" + server.port + "/");
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (!post && !"GET".equals(ex.getRequestMethod())) throw new HttpError(405, "Method not allowed");
            if (path.startsWith("/banner/") && !post) { banner(ex, path.substring(8)); return; }
            if (post && !path.equals("/api/properties")) throw new HttpError(405, "Method not allowed");
            JsonElement body;
            synchronized (this) {
                body = switch (path) {
                    case "/api/stats" -> stats(member(q));
                    case "/api/sites" -> sitesJson();
                    case "/api/bookings" -> memberSessions(member(q), false);
                    case "/api/private" -> memberSessions(member(q), true);
                    case "/api/workshops" -> workshops(member(q), q.get("siteID"));
                    case "/api/session" -> session(member(q), q);
                    case "/api/properties" -> post ? saveProperties(member(q), ex) : properties(member(q));
                    default -> {
                        if (path.startsWith("/api/sites/")) yield siteJson(site(path.substring(11)));
                        throw new HttpError(404, "Not found: " + path);
                    }
                };
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
            send(ex, e.code, "application/json; charset=utf-8", message(e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", message("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static byte[] message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private Member member(Map<String, String> q) {
        Member m = members.get(q.getOrDefault("clientID", ""));
        if (m == null) throw new HttpError(401, "Unauthorized");
        return m;
    }

    private JsonObject site(String siteID) {
        if (siteID == null || siteID.isEmpty()) throw new HttpError(404, "siteID is required");
        JsonObject s = sites.get(siteID);
        if (s == null) throw new HttpError(404, "No site with siteID '" + siteID + "'");
        return s;
    }

    private Session sessionById(String id) {
        return sessions.stream().filter(s -> s.id().equals(id)).findFirst().orElse(null);
    }

    // ---- Endpoints ----

    private JsonObject stats(Member m) {
        // Attended = the member's bookings with status booked or checkedIn on sessions dated on or before today.
        List<Session> attended = new ArrayList<>();
        for (Booking b : bookings) {
            Session s = sessionById(b.sessionID());
            if (b.clientID().equals(m.id()) && ATTENDED.contains(b.status()) && !s.date().isAfter(today)) attended.add(s);
        }
        // Last 30 days = today-29 .. today inclusive.
        LocalDate from = today.minusDays(29);
        long last30 = attended.stream().filter(s -> !s.date().isBefore(from)).count();
        JsonObject o = new JsonObject();
        o.addProperty("sessionsLifetime", String.valueOf(attended.size()));
        o.addProperty("sessions30days", String.valueOf(last30));
        o.addProperty("joinDate", m.joinDate().format(JOIN_FORMAT));
        o.addProperty("totalLocations", String.valueOf(attended.stream().map(Session::siteID).distinct().count()));
        o.addProperty("totalInstructors", String.valueOf(attended.stream().map(Session::instructor).distinct().count()));
        JsonArray months = new JsonArray();
        for (int i = 0; i < 12; i++) {  // current month first, twelve calendar months
            YearMonth month = YearMonth.from(today).minusMonths(i);
            JsonObject row = new JsonObject();
            row.addProperty("month", month.format(MONTH_FORMAT));
            row.addProperty("sessionCount", String.valueOf(attended.stream().filter(s -> YearMonth.from(s.date()).equals(month)).count()));
            months.add(row);
        }
        o.add("last12months", months);
        return o;
    }

    private JsonArray sitesJson() {
        JsonArray a = new JsonArray();
        sites.values().forEach(s -> a.add(siteJson(s)));
        return a;
    }

    private JsonObject siteJson(JsonObject s) {
        JsonObject o = new JsonObject();
        String id = str(s, "siteID", null);
        o.addProperty("siteID", id);
        for (String k : List.of("siteName", "siteCountry", "siteState", "siteCity")) o.addProperty(k, str(s, k, ""));
        o.addProperty("locationBanner", s.has("bannerColor") ? "http://localhost:" + port + "/banner/" + id + ".png" : "");
        o.addProperty("minimumAge", num(s, "minimumAge"));
        o.addProperty("dateFormat", str(s, "dateFormat", "DD/MM/YYYY"));
        o.addProperty("digitalLocation", bool(s, "digitalLocation"));
        o.addProperty("displaySessionSize", bool(s, "displaySessionSize"));
        o.addProperty("timeZone", str(s, "timeZone", "UTC"));
        return o;
    }

    /** The member's bookings from today on: private sessions only, or all other kinds. */
    private JsonArray memberSessions(Member m, boolean privateOnes) {
        List<Booking> mine = new ArrayList<>();
        for (Booking b : bookings) {
            Session s = sessionById(b.sessionID());
            if (b.clientID().equals(m.id()) && "private".equals(s.kind()) == privateOnes && !s.date().isBefore(today)) mine.add(b);
        }
        mine.sort(Comparator.comparing((Booking b) -> sessionById(b.sessionID()).date())
                .thenComparing(b -> sessionById(b.sessionID()).startTime()));
        JsonArray a = new JsonArray();
        for (Booking b : mine) {
            Session s = sessionById(b.sessionID());
            JsonObject site = sites.get(s.siteID());
            JsonObject o = new JsonObject();
            o.addProperty("sessionName", s.name());
            o.addProperty(privateOnes ? "startTime" : "digitalStartTime", s.startTime());
            o.addProperty("duration", s.duration() + " min");
            o.addProperty(privateOnes ? "timezone" : "digitalTimeZone", s.timeZone());
            if (!privateOnes) o.addProperty("digitalLocation", bool(site, "digitalLocation"));
            o.addProperty("sessionLocationType", s.locationType());
            o.addProperty("roomName", s.roomName());
            o.addProperty("instructor", s.instructor());
            o.addProperty("siteName", str(site, "siteName", ""));
            o.addProperty("bookingStatus", b.status());
            o.addProperty("spotID", b.spotID());
            o.addProperty("spotName", b.spotName());
            o.addProperty("paymentPending", b.paymentPending());
            if (!privateOnes) o.addProperty("bookingID", b.id());
            o.addProperty("waitlistNumber", b.waitlistNumber());
            if (!privateOnes) {
                o.addProperty("buddyName", b.buddyName());
                o.addProperty("buddyID", b.buddyID());
            }
            o.addProperty("sessionID", s.id());
            o.addProperty("sessionDate", s.date().toString());
            o.addProperty("siteID", s.siteID());
            a.add(o);
        }
        return a;
    }

    private JsonArray workshops(Member m, String siteID) {
        site(siteID);
        JsonArray a = new JsonArray();
        sessions.stream()
                .filter(s -> s.kind().equals("workshop") && s.siteID().equals(siteID) && !s.date().isBefore(today))
                .sorted(Comparator.comparing(Session::date).thenComparing(Session::startTime))
                .forEach(s -> a.add(sessionJson(s, m)));
        return a;
    }

    private JsonObject session(Member m, Map<String, String> q) {
        String id = q.getOrDefault("sessionID", ""), date = q.getOrDefault("sessionDate", ""), siteID = q.getOrDefault("siteID", "");
        for (Session s : sessions) {
            if (s.id().equals(id) && s.date().toString().equals(date) && s.siteID().equals(siteID)) {
                JsonObject o = sessionJson(s, m);
                o.addProperty("startTime", s.startTime());
                o.addProperty("timezone", s.timeZone());
                return o;
            }
        }
        throw new HttpError(404, "No session '" + id + "' on '" + date + "' at site '" + siteID + "'");
    }

    /** A session as the member sees it, with its computed places left, session status and booking status. */
    private JsonObject sessionJson(Session s, Member m) {
        int taken = 0;
        Booking mine = null;
        for (Booking b : bookings) {
            if (!b.sessionID().equals(s.id())) continue;
            if (ATTENDED.contains(b.status())) taken++;
            if (b.clientID().equals(m.id())) mine = b;  // the member's latest booking on it
        }
        int remaining = Math.max(0, s.capacity() - taken);
        String sessionStatus = s.status() != null ? s.status()
                : remaining > 0 ? "open" : s.waitlist() ? "waitlist" : "full";
        String bookingStatus = mine != null ? mine.status()
                : s.requiredPackage() != null && !m.packages().contains(s.requiredPackage()) ? "ineligible" : "";
        JsonObject o = new JsonObject();
        o.addProperty("sessionName", s.name());
        o.addProperty("digitalStartTime", s.startTime());
        o.addProperty("duration", s.duration() + " min");
        o.addProperty("digitalTimeZone", s.timeZone());
        o.addProperty("sessionLocationType", s.locationType());
        o.addProperty("roomName", s.roomName());
        o.addProperty("instructor", s.instructor());
        o.addProperty("sessionStatus", sessionStatus);
        o.addProperty("bookingStatus", bookingStatus);
        o.addProperty("spotID", mine == null ? 0 : mine.spotID());
        o.addProperty("spotName", mine == null ? "" : mine.spotName());
        o.addProperty("waitlistNumber", mine == null ? 0 : mine.waitlistNumber());
        o.addProperty("paymentPending", mine != null && mine.paymentPending());
        o.addProperty("remaining", remaining);
        o.addProperty("sessionID", s.id());
        o.addProperty("sessionDate", s.date().toString());
        o.addProperty("siteID", s.siteID());
        o.addProperty("siteName", str(sites.get(s.siteID()), "siteName", ""));
        return o;
    }

    private JsonArray properties(Member m) {
        JsonArray sections = new JsonArray();
        for (String name : SECTIONS) {
            JsonArray list = new JsonArray();
            for (JsonElement e : fields.getAsJsonArray(name)) {
                JsonObject f = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("fieldType", str(f, "fieldType", "text"));
                o.addProperty("fieldName", str(f, "fieldName", ""));
                o.addProperty("fieldLabel", str(f, "fieldLabel", ""));
                String value = m.values().getOrDefault(str(f, "fieldName", ""), "");
                JsonArray options = new JsonArray();
                if (f.has("options")) {
                    JsonArray values = f.getAsJsonArray("options");
                    for (int i = 0; i < values.size(); i++) {  // optionId is the 1-based position
                        JsonObject opt = new JsonObject();
                        opt.addProperty("optionId", String.valueOf(i + 1));
                        opt.addProperty("optionValue", values.get(i).getAsString());
                        options.add(opt);
                        // a select's value is stored as its optionId and answered as the option's text
                        if (value.equals(String.valueOf(i + 1))) value = values.get(i).getAsString();
                    }
                }
                o.addProperty("fieldValue", value);
                o.addProperty("required", bool(f, "required"));
                o.add("fieldOptions", options);
                list.add(o);
            }
            JsonObject section = new JsonObject();
            section.addProperty("sectionName", name);
            section.add("fields", list);
            sections.add(section);
        }
        return sections;
    }

    private JsonObject saveProperties(Member m, HttpExchange ex) {
        JsonElement body;
        try (Reader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            body = JsonParser.parseReader(in);
        } catch (IOException | RuntimeException e) {
            throw new HttpError(400, "Body is not JSON: " + e.getMessage());
        }
        if (!body.isJsonObject()) throw new HttpError(400, "Body must be a JSON object of fieldName: value");
        for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            m.values().put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    // ---- Banner: a solid-colour PNG in the site's bannerColor, built here ----

    private void banner(HttpExchange ex, String file) throws IOException {
        JsonObject s = file.endsWith(".png") ? sites.get(file.substring(0, file.length() - 4)) : null;
        if (s == null || !s.has("bannerColor")) throw new HttpError(404, "No banner for '" + file + "'");
        send(ex, 200, "image/png", png(640, 200, Integer.parseInt(str(s, "bannerColor", "#808080").substring(1), 16)));
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;  // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});  // 8-bit RGB, deflate, no filter method, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24); out.write(v >>> 16); out.write(v >>> 8); out.write(v);
    }

    // ---- JSON helpers ----

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static int num(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsInt() : 0; }

    private static boolean bool(JsonObject o, String key) { return o.has(key) && o.get(key).getAsBoolean(); }
}
