// Stand-in for the app's REST server (stubs/): in-memory, JDK only, on 127.0.0.1. Start: java stubs/VanishServer.java [port]
// Rules: JSON under /api/v1/ always has "ok"; Bearer token needed except app/update and files/. 401 auth_required, 404 not_found,
// 405 method_not_allowed, 400 invalid_json; rule failures are 200 {"ok":false,"error":...}. Logins: vanish/vanish123, guest/guest123.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.*;

public class VanishServer {
    static { System.setProperty("java.awt.headless", "true"); }

    record User(int id, String username, String password, String bio) { }
    record Track(int id, String title, String artist, String album, String genre, String description, String pageUrl,
                 long playCount, int uploaderId, String uploaded) { }
    record Comment(int id, int trackId, int userId, String body, String createdAt) { }
    record Playlist(int id, int ownerId, String name, String description, boolean isPublic, List<Integer> trackIds) { }

    /** Ends a request with this status and {"ok":false,"error":error}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String error) { super(error, null, false, false); this.status = status; }
    }

    static final DateTimeFormatter ISO_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final int port;
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<Integer, Track> tracks = new TreeMap<>();
    private final Map<Integer, Comment> comments = new TreeMap<>();
    private final Map<Integer, Playlist> playlists = new TreeMap<>();
    private final Map<Integer, LinkedHashSet<Integer>> likes = new HashMap<>(); // user id -> track ids, oldest like first
    private final Map<String, Integer> tokens = new HashMap<>();
    private int nextCommentId = 1, nextPlaylistId = 1, latestCode = 7, minimumCode = 5;
    private long lastCommentMillis;
    private String latestName = "1.7";
    private boolean apkAvailable = true;
    private byte[] png;

    public VanishServer(int port) throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public int port() { return port; }
    public String baseUrl() { return "http://127.0.0.1:" + port + "/"; }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    public synchronized void setLatestVersion(int versionCode, String versionName, int minimumSupportedVersionCode, boolean apkAvailable) {
        latestCode = versionCode; latestName = versionName; minimumCode = minimumSupportedVersionCode; this.apkAvailable = apkAvailable;
    }

    public static void main(String[] args) throws IOException {
        VanishServer s = new VanishServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("VanishServer listening on " + s.baseUrl());
    }

    private void seed() {
        users.put(1, new User(1, "vanish", "vanish123", "Listens to everything"));
        users.put(2, new User(2, "guest", "guest123", "Just browsing"));
        String page = "https://vanish.example/tracks/";
        for (Track t : List.of( // uploaded (ISO) orders "recent"; newest is 3, then 5, 6, 2, 4, 1
                new Track(1, "Neon Horizon", "Midnight Drive", "Night Runs", "Synthwave", "Driving synths under a violet sky.", page + 1, 1520, 1, "2026-01-05T10:00:00Z"),
                new Track(2, "Rainy Window", "Kiko Loops", "Study Tapes", "Lo-fi", null, null, 980, 1, "2026-02-11T08:30:00Z"),
                new Track(3, "Glass Tide", "Aerial Drift", "Still Water", "Ambient", "Slow swells recorded by the sea.", page + 3, 410, 2, "2026-03-20T21:15:00Z"),
                new Track(4, "Chrome Pulse", "Midnight Drive", "Night Runs", "Synthwave", null, null, 2210, 1, "2026-01-28T18:45:00Z"),
                new Track(5, "Late Bus Home", null, null, "Lo-fi", "Bedroom beat with no artist credit.", null, 655, 2, "2026-03-02T23:05:00Z"),
                new Track(6, "Northern Drone", "Aerial Drift", "Still Water", "Ambient", null, page + 6, 120, 2, "2026-02-19T06:00:00Z")))
            tracks.put(t.id(), t);
        likes.put(1, new LinkedHashSet<>(List.of(4)));
        likes.put(2, new LinkedHashSet<>(List.of(1, 4)));
        addComment(1, 2, "Great driving track!");
        playlists.put(1, new Playlist(nextPlaylistId++, 2, "Night Drive", "Synths for the road", true, new ArrayList<>(List.of(1, 4))));
    }

    private Comment addComment(int trackId, int userId, String body) { // created_at strictly increases, so it sorts
        lastCommentMillis = Math.max(System.currentTimeMillis(), lastCommentMillis + 1);
        Comment c = new Comment(nextCommentId++, trackId, userId, body, ISO_MILLIS.format(Instant.ofEpochMilli(lastCommentMillis)));
        comments.put(c.id(), c);
        return c;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            try {
                String path = ex.getRequestURI().getRawPath(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                if (path.startsWith("/files/")) { serveFile(ex, path.substring(7)); return; }
                if (!path.startsWith("/api/v1/")) throw new Fail(404, "not_found");
                Map<String, Object> r;
                synchronized (this) { r = route(ex, path.substring(8).split("/"), body); }
                sendJson(ex, 200, r);
            } catch (Fail f) {
                sendJson(ex, f.status, obj("ok", false, "error", f.getMessage()));
            } catch (RuntimeException e) {
                sendJson(ex, 500, obj("ok", false, "error", "internal_error"));
            }
        }
    }

    static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        StringBuilder sb = new StringBuilder();
        Json.write(sb, body);
        send(ex, status, "application/json; charset=utf-8", sb.toString().getBytes(UTF_8));
    }
    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    static boolean is(String[] p, String... pattern) {
        if (p.length != pattern.length) return false;
        for (int i = 0; i < p.length; i++) if (!pattern[i].equals("*") && !pattern[i].equals(p[i])) return false;
        return true;
    }
    static void allow(String method, String... allowed) {
        if (!Arrays.asList(allowed).contains(method)) throw new Fail(405, "method_not_allowed");
    }
    private User auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Integer uid = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(h.substring(7).trim()) : null;
        if (uid == null) throw new Fail(401, "auth_required");
        return users.get(uid);
    }
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) q.putIfAbsent(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), UTF_8));
        }
        return q;
    }
    @SuppressWarnings("unchecked") static Map<String, Object> parseBody(String body) {
        if (body.isBlank()) return new HashMap<>();
        try {
            Json r = new Json(body);
            Object v = r.value();
            r.ws();
            if (v instanceof Map && r.i == body.length()) return (Map<String, Object>) v;
        } catch (RuntimeException ignored) { }
        throw new Fail(400, "invalid_json");
    }
    static String str(Map<String, Object> m, String key) { Object v = m.get(key); return v == null ? null : v.toString(); }
    static int id(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw new Fail(404, "not_found"); }
    }
    static int num(String s, int dflt) {
        try { return s == null || s.isBlank() ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("ok", true);
        m.putAll(obj(kv));
        return m;
    }

    // ---- API ----

    private Map<String, Object> route(HttpExchange ex, String[] p, String body) {
        String m = ex.getRequestMethod();
        Map<String, String> q = query(ex);
        if (is(p, "app", "update")) { allow(m, "GET"); return update(q); }
        if (is(p, "auth", "login")) { allow(m, "POST"); return login(parseBody(body)); }
        if (is(p, "account")) { allow(m, "GET"); return ok("user", userJson(auth(ex))); }
        if (is(p, "genres")) {
            allow(m, "GET"); auth(ex);
            TreeSet<String> g = new TreeSet<>();
            for (Track t : tracks.values()) if (t.genre() != null) g.add(t.genre());
            return ok("genres", g);
        }
        if (is(p, "tracks")) { allow(m, "GET"); return ok("tracks", listTracks(q, auth(ex))); }
        if (is(p, "tracks", "*")) { allow(m, "GET"); User me = auth(ex); return ok("track", trackJson(track(p[1]), me)); }
        if (is(p, "likes")) {
            allow(m, "GET"); User me = auth(ex);
            List<Object> out = new ArrayList<>();
            for (int tid : liked(me)) if (tracks.containsKey(tid)) out.add(0, trackJson(tracks.get(tid), me));
            return ok("tracks", out);
        }
        if (is(p, "tracks", "*", "like")) {
            allow(m, "GET", "POST", "DELETE"); User me = auth(ex); Track t = track(p[1]);
            if (m.equals("POST")) liked(me).add(t.id()); else if (m.equals("DELETE")) liked(me).remove(t.id());
            return ok("is_liked", liked(me).contains(t.id()), "like_count", likeCount(t.id()));
        }
        if (is(p, "tracks", "*", "comments")) {
            allow(m, "GET", "POST"); User me = auth(ex); Track t = track(p[1]);
            if (m.equals("GET")) {
                List<Object> out = new ArrayList<>();
                for (Comment c : comments.values()) if (c.trackId() == t.id()) out.add(commentJson(c));
                return ok("comments", out);
            }
            String text = str(parseBody(body), "body");
            if (text == null || text.isBlank()) throw new Fail(200, "body_required");
            return ok("comment", commentJson(addComment(t.id(), me.id(), text.trim())));
        }
        if (is(p, "comments", "*")) {
            allow(m, "DELETE"); User me = auth(ex);
            Comment c = comments.get(id(p[1]));
            if (c == null) throw new Fail(404, "not_found");
            if (c.userId() != me.id()) throw new Fail(200, "forbidden");
            comments.remove(c.id());
            return ok();
        }
        if (is(p, "playlists")) {
            allow(m, "GET", "POST"); User me = auth(ex);
            if (m.equals("GET")) {
                boolean mine = "1".equals(q.get("mine")) || "true".equalsIgnoreCase(q.get("mine"));
                List<Object> out = new ArrayList<>();
                for (Playlist pl : playlists.values()) if (pl.ownerId() == me.id() || (!mine && pl.isPublic())) out.add(0, playlistJson(pl, me));
                return ok("playlists", out);
            }
            Map<String, Object> b = parseBody(body);
            String name = str(b, "name");
            if (name == null || name.isBlank()) throw new Fail(200, "name_required");
            Playlist pl = new Playlist(nextPlaylistId++, me.id(), name.trim(), str(b, "description"), !Boolean.FALSE.equals(b.get("is_public")), new ArrayList<>());
            playlists.put(pl.id(), pl);
            return ok("playlist", playlistJson(pl, me));
        }
        if (is(p, "playlists", "*")) { allow(m, "GET"); User me = auth(ex); return ok("playlist", playlistJson(visiblePlaylist(p[1], me), me)); }
        if (is(p, "playlists", "*", "tracks", "*")) {
            allow(m, "POST", "DELETE"); User me = auth(ex);
            Playlist pl = visiblePlaylist(p[1], me);
            Integer tid = track(p[3]).id();
            if (pl.ownerId() != me.id()) throw new Fail(200, "forbidden");
            if (m.equals("DELETE")) pl.trackIds().remove(tid); else if (!pl.trackIds().contains(tid)) pl.trackIds().add(tid);
            return ok();
        }
        throw new Fail(404, "not_found");
    }

    private Map<String, Object> update(Map<String, String> q) {
        int code;
        try { code = Integer.parseInt(q.getOrDefault("version_code", "").trim()); }
        catch (NumberFormatException e) { throw new Fail(200, "version_code_required"); }
        return ok("platform", q.getOrDefault("platform", "android"), "current_version_code", code,
                "latest_version_code", latestCode, "latest_version_name", latestName,
                "minimum_supported_version_code", minimumCode, "update_required", code < minimumCode,
                "download_url", apkAvailable ? baseUrl() + "files/vanish-" + latestName + ".apk" : null,
                "apk_available", apkAvailable, "release_notes", "Vanish " + latestName + ": smoother playback, playlist and comment fixes.");
    }

    private Map<String, Object> login(Map<String, Object> b) {
        for (User u : users.values()) {
            if (u.username().equals(str(b, "username")) && u.password().equals(str(b, "password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.id());
                return ok("token", token, "user", userJson(u));
            }
        }
        throw new Fail(200, "Invalid username or password");
    }

    private List<Object> listTracks(Map<String, String> q, User me) {
        String text = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT), genre = q.getOrDefault("genre", "").trim();
        List<Track> list = new ArrayList<>();
        for (Track t : tracks.values()) {
            boolean hit = t.title().toLowerCase(Locale.ROOT).contains(text) || (t.artist() != null && t.artist().toLowerCase(Locale.ROOT).contains(text));
            if (hit && (genre.isEmpty() || genre.equalsIgnoreCase(t.genre()))) list.add(t);
        }
        String sort = q.getOrDefault("sort", "");
        if (sort.equals("recent")) list.sort(Comparator.comparing(Track::uploaded).reversed());
        else if (sort.equals("popular")) list.sort(Comparator.comparingLong(Track::playCount).reversed());
        int offset = Math.max(0, num(q.get("offset"), 0)), limit = Math.max(0, num(q.get("limit"), Integer.MAX_VALUE));
        List<Object> out = new ArrayList<>();
        for (int i = offset; i < list.size() && out.size() < limit; i++) out.add(trackJson(list.get(i), me));
        return out;
    }

    private Track track(String s) {
        Track t = tracks.get(id(s));
        if (t == null) throw new Fail(404, "not_found");
        return t;
    }
    private Playlist visiblePlaylist(String s, User me) {
        Playlist pl = playlists.get(id(s));
        if (pl == null || (!pl.isPublic() && pl.ownerId() != me.id())) throw new Fail(404, "not_found");
        return pl;
    }
    private Set<Integer> liked(User me) { return likes.computeIfAbsent(me.id(), k -> new LinkedHashSet<>()); }
    private long likeCount(int trackId) { return likes.values().stream().filter(s -> s.contains(trackId)).count(); }

    static Map<String, Object> userJson(User u) {
        return obj("id", u.id(), "username", u.username(), "avatar_url", null, "bio", u.bio(), "profile_url", null);
    }
    private Map<String, Object> trackJson(Track t, User me) {
        long nComments = comments.values().stream().filter(c -> c.trackId() == t.id()).count();
        return obj("id", t.id(), "title", t.title(), "artist", t.artist(), "album", t.album(), "genre", t.genre(),
                "description", t.description(), "audio_url", baseUrl() + "files/audio/" + t.id() + ".wav",
                "cover_url", baseUrl() + "files/cover.png", "page_url", t.pageUrl(), "play_count", t.playCount(),
                "like_count", likeCount(t.id()), "comment_count", nComments,
                "username", users.get(t.uploaderId()).username(), "is_liked", liked(me).contains(t.id()));
    }
    private Map<String, Object> commentJson(Comment c) {
        return obj("id", c.id(), "track_id", c.trackId(), "body", c.body(), "username", users.get(c.userId()).username(),
                "user_id", c.userId(), "created_at", c.createdAt());
    }
    private Map<String, Object> playlistJson(Playlist pl, User me) {
        List<Object> ts = new ArrayList<>();
        for (int tid : pl.trackIds()) if (tracks.containsKey(tid)) ts.add(trackJson(tracks.get(tid), me));
        return obj("id", pl.id(), "name", pl.name(), "description", pl.description(), "is_public", pl.isPublic(),
                "username", users.get(pl.ownerId()).username(), "track_count", ts.size(), "tracks", ts);
    }

    // ---- files (no token) ----

    private void serveFile(HttpExchange ex, String name) throws IOException {
        allow(ex.getRequestMethod(), "GET");
        if (name.equals("cover.png")) { send(ex, 200, "image/png", cover()); return; }
        if (name.startsWith("audio/") && name.endsWith(".wav")) {
            int tid = id(name.substring(6, name.length() - 4));
            synchronized (this) { if (!tracks.containsKey(tid)) throw new Fail(404, "not_found"); }
            send(ex, 200, "audio/wav", wav(330 + 110 * tid));
            return;
        }
        synchronized (this) { if (!apkAvailable || !name.equals("vanish-" + latestName + ".apk")) throw new Fail(404, "not_found"); }
        byte[] b = new byte[4096];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + 7);
        send(ex, 200, "application/vnd.android.package-archive", b);
    }

    /** One second of 8 kHz 8-bit unsigned mono PCM sine tone at hz, with a RIFF/WAVE header. */
    static byte[] wav(int hz) {
        int rate = 8000, n = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + Math.round(100 * Math.sin(2 * Math.PI * hz * i / rate))));
        return b.array();
    }

    private synchronized byte[] cover() throws IOException {
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, 0x5B2A86);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        }
        return png;
    }

    // ---- JSON: writer for Map/Collection/String/Number/Boolean/null, tiny lenient reader ----

    static final class Json {
        final String s; int i;
        Json(String s) { this.s = s; }

        static void write(StringBuilder sb, Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean) { sb.append(v); return; }
            if (v instanceof Map<?, ?> m) {
                sb.append('{');
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof Collection<?> c) {
                sb.append('[');
                for (Object o : c) { if (sb.charAt(sb.length() - 1) != '[') sb.append(','); write(sb, o); }
                sb.append(']');
            } else {
                sb.append('"');
                for (char ch : v.toString().toCharArray()) {
                    switch (ch) {
                        case '"' -> sb.append("\\\"");
                        case '\\' -> sb.append("\\\\");
                        case '\n' -> sb.append("\\n");
                        case '\r' -> sb.append("\\r");
                        case '\t' -> sb.append("\\t");
                        default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
                    }
                }
                sb.append('"');
            }
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean isObj = c == '{';
                char close = isObj ? '}' : ']';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == close) { i++; return isObj ? m : l; }
                while (true) {
                    if (isObj) { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); } else l.add(value());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(close);
                    return isObj ? m : l;
                }
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'u' -> { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> sb.append(e); // \" \\ \/
                }
            }
            return sb.toString();
        }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        void expect(char c) { if (s.charAt(i) != c) throw new IllegalArgumentException("expected " + c); i++; }
    }
}
