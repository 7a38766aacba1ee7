/*
 * A stand-in for the app's backend, which cannot be had: a small but working HTTP server that
 * keeps users, sessions, events and per-user flags in memory and answers every endpoint of the
 * app's ApiService (under /api/v1/) in the shapes the app parses. The tests use it through
 * BackendServer.start(0) and baseUrl(), and so does the README's start command.
 * Events and interests are seeded from events.json in the data directory (default stubs/backend,
 * relative to the project root); the seeded user is jane@example.com / secret12.
 * Only the JDK and Gson are used.
 */
package com.dordalor.backend;

import com.dordalor.backend.BackendStore.ApiError;
import com.dordalor.backend.BackendStore.Picture;
import com.dordalor.backend.BackendStore.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    public static final String DEFAULT_DATA_DIR = "stubs/backend";
    private static final String API = "/api/v1/";
    private static final List<String> GET_ENDPOINTS = Arrays.asList("list-events", "liked-events", "search-events");
    private static final List<String> NO_SESSION = Arrays.asList("login", "register", "forgot-password");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Query, form and multipart text fields by name, plus multipart file parts. */
    private static final class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Picture> files = new HashMap<>();
        String origin; // e.g. http://127.0.0.1:41234, for absolute image URLs

        String text(String name) { return params.getOrDefault(name, ""); }
        Integer integer(String name, Integer fallback) {
            String value = text(name).trim();
            try {
                return value.isEmpty() ? fallback : Integer.valueOf(value);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Invalid " + name + ": " + value);
            }
        }

        int page() { return Math.max(1, integer("page", 1)); }
        int limit() { int limit = integer("limit", 20); return limit < 1 ? 20 : Math.min(limit, 100); }

        int eventId() {
            Integer id = integer("event_id", null);
            if (id == null) throw new ApiError(400, "event_id is required");
            return id;
        }
    }

    private final BackendStore store;
    private final HttpServer http;
    /** Endpoint name -> its answer to (request, the session's user or null for NO_SESSION ones). */
    private final Map<String, BiFunction<Request, User, Object>> endpoints = new HashMap<>();

    private BackendServer(BackendStore store, HttpServer http) {
        this.store = store;
        this.http = http;
        endpoints.put("login", (r, u) -> store.login(r.text("email"), r.text("password"), r.origin));
        endpoints.put("register", (r, u) -> store.register(r.text("full_name"), r.text("email"), r.text("password"), r.origin));
        endpoints.put("forgot-password", (r, u) -> store.forgotPassword(r.text("email")));
        endpoints.put("change-password", (r, u) -> store.changePassword(u, r.text("old_password"), r.text("new_password")));
        endpoints.put("logout", (r, u) -> store.logout(r.text("session_id")));
        endpoints.put("edit-profile", (r, u) -> store.editProfile(u, r.params, r.files.get("image"), r.origin));
        endpoints.put("list-events", (r, u) -> store.listEvents(u, r.integer("featured", 0) == 1, r.page(), r.limit(), r.origin));
        endpoints.put("liked-events", (r, u) -> store.likedEvents(u, r.page(), r.limit(), r.origin));
        endpoints.put("search-events", (r, u) -> store.searchEvents(u, r.text("search_keyword"), r.text("event_date"),
                r.text("location"), r.text("interests"), r.page(), r.limit(), r.origin));
        endpoints.put("check-in", (r, u) -> store.checkIn(u, r.eventId(), r.integer("status", null), r.integer("is_check_in", 0), r.origin));
        endpoints.put("like-event", (r, u) -> store.toggleFavourite(u, r.eventId(), r.origin));
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the events.json of stubs/backend. */
    public static BackendServer start(int port) {
        File dataDir = new File(DEFAULT_DATA_DIR);
        try {
            BackendStore store = new BackendStore(new File(dataDir, "events.json"));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            BackendServer server = new BackendServer(store, http);
            http.start(); // default executor: one request at a time, so the store needs no locks
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start the backend stand-in (data dir " + dataDir.getAbsolutePath() + ")", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** For example http://127.0.0.1:41234/api/v1/ */
    public String baseUrl() { return "http://127.0.0.1:" + port() + API; }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(exchange, path);
                return;
            }
            String name = path.startsWith(API) ? path.substring(API.length()) : path;
            BiFunction<Request, User, Object> endpoint = endpoints.get(name);
            if (endpoint == null) throw new ApiError(404, "Unknown endpoint " + path);
            String method = GET_ENDPOINTS.contains(name) ? "GET" : "POST";
            if (!method.equals(exchange.getRequestMethod())) throw new ApiError(405, "Use " + method + " for " + path);
            Request request = parse(exchange);
            User user = NO_SESSION.contains(name) ? null : store.user(request.text("session_id"));
            sendJson(exchange, 200, endpoint.apply(request, user));
        } catch (ApiError e) {
            sendJson(exchange, e.status, BackendStore.json("error_description", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, BackendStore.json("error_description", "Internal error: " + e));
        } finally {
            exchange.close();
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.origin = "http://" + (host != null && host.matches("[\\w.:\\[\\]-]+") ? host : "127.0.0.1:" + port());
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), request.params);
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, type, request);
            } else {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), request.params);
            }
        }
        return request;
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new ApiError(400, "Malformed form data");
        }
    }

    /** Splits a multipart/form-data body on its boundary into text fields and file parts. */
    private static void parseMultipart(byte[] body, String contentType, Request request) {
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null) throw new ApiError(400, "Missing multipart boundary");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // Each part: delimiter, CRLF, headers, blank line, content, CRLF, next delimiter.
        for (int at = indexOf(body, delimiter, 0), next; at >= 0; at = next) {
            next = indexOf(body, delimiter, at + delimiter.length);
            if (next < 0) break; // the closing "--boundary--"
            int headersEnd = indexOf(body, blankLine, at);
            if (headersEnd < 0 || headersEnd > next) continue;
            String disposition = null, partType = null;
            for (String line : new String(body, at, headersEnd - at, StandardCharsets.ISO_8859_1).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) disposition = line;
                if (lower.startsWith("content-type:")) partType = line.substring(13).trim();
            }
            String name = disposition == null ? null : headerParam(disposition, "name");
            int start = headersEnd + blankLine.length;
            byte[] content = Arrays.copyOfRange(body, start, Math.max(start, next - 2));
            if (name != null && headerParam(disposition, "filename") != null) {
                if (content.length > 0) request.files.put(name, new Picture(imageType(content, partType), content));
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /** A parameter of a header value, such as boundary=xyz or name="x". */
    private static String headerParam(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + key + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    /** The type told by a picture's first bytes (the app labels every part multipart/form-data). */
    private static String imageType(byte[] b, String declared) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) return "image/jpeg";
        return declared != null && declared.startsWith("image/") ? declared : "application/octet-stream";
    }

    // ---- images and answers ----

    /** /images/event-ID.png is a placeholder in the colour of the event's interest; others are uploads. */
    private void serveImage(HttpExchange exchange, String path) throws IOException {
        Matcher event = Pattern.compile("/images/event-(\\d{1,9})\\.png").matcher(path);
        String color = event.matches() ? store.imageColor(Integer.parseInt(event.group(1))) : null;
        Picture picture = color != null ? new Picture("image/png", placeholder(color)) : store.picture(path);
        if (picture == null) throw new ApiError(404, "No image at " + path);
        send(exchange, 200, picture.contentType, picture.bytes);
    }

    /** A plain 400x240 PNG of one colour (#RRGGBB). */
    private static byte[] placeholder(String color) throws IOException {
        BufferedImage image = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[400 * 240];
        Arrays.fill(pixels, Integer.parseInt(color.substring(1), 16));
        image.setRGB(0, 0, 400, 240, pixels, 0, 400);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
