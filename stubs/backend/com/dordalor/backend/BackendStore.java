package com.dordalor.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The backend stand-in's in-memory state (users, sessions, events, per-user flags, uploaded
 * pictures) and its rules. It knows nothing of HTTP: failures are thrown as {@link ApiError}.
 */
final class BackendStore {

    /** A failure that becomes an HTTP status with {"error_description": message}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    /** An uploaded picture, served back from memory. */
    static final class Picture {
        final String contentType;
        final byte[] bytes;
        Picture(String contentType, byte[] bytes) { this.contentType = contentType; this.bytes = bytes; }
    }

    static final class User {
        final int id;
        String fullName, email, password, imagePath = "";
        String gender = "", dateOfBirth = "", address = "", city = "", state = "", country = "";
        final Set<Integer> favourites = new TreeSet<>();

        User(int id, String fullName, String email, String password) {
            this.id = id; this.fullName = fullName; this.email = email; this.password = password;
        }
    }

    /** The shape of events.json. Each event's start is stored as an offset from now. */
    static final class DataFile { List<Interest> interests; List<EventData> events; }

    static final class Interest { int id; String name, color; }

    static final class EventData {
        int id;
        String title, category, description, location, latitude, longitude, duration, fees, host_name, host_description;
        double start_in_hours;
        boolean featured;
        transient long startMillis;
    }

    private static final Gson GSON = new Gson();
    private final List<Interest> interests;
    private final Map<Integer, EventData> events = new TreeMap<>();        // by id, so pages are stable
    private final Map<String, User> usersByEmail = new HashMap<>();        // lower-cased email
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Integer, Set<Integer>> interested = new HashMap<>(); // event id -> user ids
    private final Map<Integer, Set<Integer>> checkedIn = new HashMap<>();  // event id -> user ids
    private final Map<String, Picture> pictures = new HashMap<>();         // URL path -> upload
    private int nextUserId = 1, nextPicture = 1;

    BackendStore(File dataFile) throws IOException {
        DataFile data;
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, DataFile.class);
        }
        if (data == null || data.interests == null || data.events == null) throw new IOException("No interests/events in " + dataFile);
        interests = data.interests;
        // Offsets count from the start of the current hour, so times read like real event times.
        long hour = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (EventData e : data.events) {
            e.startMillis = hour + Math.round(e.start_in_hours * 3_600_000d);
            events.put(e.id, e);
        }
        User jane = addUser("Jane Doe", "jane@example.com", "secret12");
        jane.gender = "Female";
        jane.dateOfBirth = "1990-3-5";
    }

    // ---- accounts and sessions ----

    JsonObject login(String email, String password, String origin) {
        User user = usersByEmail.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null || !user.password.equals(password)) throw new ApiError(401, "Invalid email or password");
        return newSession(user, origin);
    }

    JsonObject register(String fullName, String email, String password, String origin) {
        email = email.trim();
        if (fullName.trim().isEmpty()) throw new ApiError(400, "Full name is required");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "Invalid email address");
        if (password.isEmpty()) throw new ApiError(400, "Password is required");
        if (usersByEmail.containsKey(email.toLowerCase(Locale.ROOT))) throw new ApiError(400, "Email already registered");
        return newSession(addUser(fullName.trim(), email, password), origin);
    }

    /** The user behind a session id; 403 (the app's session-expired path) when there is none. */
    User user(String sessionId) {
        User user = sessions.get(sessionId);
        if (user == null) throw new ApiError(403, "Session expired, please log in again");
        return user;
    }

    JsonObject logout(String sessionId) {
        sessions.remove(sessionId);
        return json("message", "Logged out successfully");
    }

    JsonObject forgotPassword(String email) {
        User user = usersByEmail.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null) throw new ApiError(404, "No account found for " + email.trim());
        return json("message", "Password reset instructions have been sent to " + user.email);
    }

    JsonObject changePassword(User user, String oldPassword, String newPassword) {
        if (!user.password.equals(oldPassword)) throw new ApiError(400, "Old password is incorrect");
        if (newPassword.isEmpty()) throw new ApiError(400, "New password is required");
        user.password = newPassword;
        return json("message", "Password changed successfully");
    }

    /** Sets the fields that were sent (all or nothing); a non-null picture replaces the image. */
    JsonObject editProfile(User user, Map<String, String> fields, Picture picture, String origin) {
        String fullName = fields.get("full_name"), dob = fields.get("date_of_birth");
        if (fullName != null && fullName.trim().isEmpty()) throw new ApiError(400, "Full name is required");
        if (dob != null && !dob.trim().isEmpty()) {
            LocalDate date = parseDate(dob, false);
            if (date == null) throw new ApiError(400, "Invalid date_of_birth, expected yyyy-M-d");
            dob = date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth();
        }
        if (fullName != null) user.fullName = fullName.trim();
        if (dob != null) user.dateOfBirth = dob.trim();
        user.gender = fields.getOrDefault("gender", user.gender);
        user.address = fields.getOrDefault("address", user.address);
        user.city = fields.getOrDefault("city", user.city);
        user.state = fields.getOrDefault("state", user.state);
        user.country = fields.getOrDefault("country", user.country);
        if (picture != null) {
            pictures.remove(user.imagePath);
            user.imagePath = "/images/profile-" + user.id + "-" + nextPicture++ + extension(picture.contentType);
            pictures.put(user.imagePath, picture);
        }
        return profile(user, origin);
    }

    Picture picture(String path) { return pictures.get(path); }

    // ---- events ----

    List<JsonObject> listEvents(User user, boolean featuredOnly, int page, int limit, String origin) {
        return page(e -> e.featured || !featuredOnly, user, page, limit, origin);
    }

    List<JsonObject> likedEvents(User user, int page, int limit, String origin) {
        return page(e -> user.favourites.contains(e.id), user, page, limit, origin);
    }

    /** Every non-empty filter must match: keyword, day (d-M-yyyy), location, interest ids ("[1,3]"). */
    List<JsonObject> searchEvents(User user, String keyword, String eventDate, String location,
                                  String interestIds, int page, int limit, String origin) {
        String word = keyword.trim().toLowerCase(Locale.ROOT), place = location.trim().toLowerCase(Locale.ROOT);
        LocalDate day = eventDate.trim().isEmpty() ? null : parseDate(eventDate, true);
        if (day == null && !eventDate.trim().isEmpty()) throw new ApiError(400, "Invalid event_date, expected d-M-yyyy");
        Set<String> categories = categories(interestIds);
        return page(e -> contains(e.title + "\n" + e.description + "\n" + e.category + "\n" + e.location, word)
                && contains(e.location, place)
                && (day == null || day.equals(Instant.ofEpochMilli(e.startMillis).atZone(ZoneId.systemDefault()).toLocalDate()))
                && (categories == null || categories.contains(e.category.toLowerCase(Locale.ROOT))), user, page, limit, origin);
    }

    /** is_check_in 0: status 1/0 sets/clears the user's "interested"; is_check_in 1: checks in. */
    JsonObject checkIn(User user, int eventId, Integer status, int isCheckIn, String origin) {
        EventData event = event(eventId);
        if (isCheckIn == 1) users(checkedIn, eventId).add(user.id);
        else if (status == null) throw new ApiError(400, "status is required");
        else if (status == 1) users(interested, eventId).add(user.id);
        else users(interested, eventId).remove(user.id);
        return eventJson(event, user, origin);
    }

    JsonObject toggleFavourite(User user, int eventId, String origin) {
        EventData event = event(eventId);
        if (!user.favourites.remove(eventId)) user.favourites.add(eventId);
        return eventJson(event, user, origin);
    }

    /** The colour (#RRGGBB) of the event's interest (grey if none), or null for no such event. */
    String imageColor(int eventId) {
        EventData e = events.get(eventId);
        return e == null ? null : interests.stream().filter(i -> i.name.equalsIgnoreCase(e.category) && i.color != null)
                .map(i -> i.color).findFirst().orElse("#999999");
    }

    // ---- helpers ----

    private User addUser(String fullName, String email, String password) {
        User user = new User(nextUserId++, fullName, email, password);
        usersByEmail.put(email.toLowerCase(Locale.ROOT), user);
        return user;
    }

    private JsonObject newSession(User user, String origin) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, user);
        JsonArray list = new JsonArray();
        for (Interest i : interests) list.add(json("id", i.id, "name", i.name, "is_selected", false));
        JsonObject answer = json("session_id", sessionId, "user_profile", profile(user, origin));
        answer.add("interests", list);
        return answer;
    }

    private JsonObject profile(User u, String origin) {
        LocalDate dob = u.dateOfBirth.isEmpty() ? null : parseDate(u.dateOfBirth, false);
        int age = dob == null ? 0 : Math.max(0, Period.between(dob, LocalDate.now()).getYears());
        return json("user_id", u.id, "image", u.imagePath.isEmpty() ? "" : origin + u.imagePath,
                "full_name", u.fullName, "email", u.email, "gender", u.gender, "age", age,
                "date_of_birth", u.dateOfBirth, "address", u.address, "city", u.city,
                "state", u.state, "country", u.country);
    }

    private JsonObject eventJson(EventData e, User user, String origin) {
        Date start = new Date(e.startMillis);
        return json("id", e.id, "image", origin + "/images/event-" + e.id + ".png",
                "latitude", e.latitude, "longitude", e.longitude, "category", e.category,
                "title", e.title, "description", e.description, "location", e.location,
                "short_date", format("dd MMM", start).toUpperCase(Locale.ENGLISH),
                "date", format("EEE, dd MMM yyyy", start), "duration", e.duration, "fees", e.fees,
                "host_name", e.host_name, "host_description", e.host_description,
                "start_time", format("yyyy-MM-dd HH:mm:ss", start),
                "formatted_start_time", format("dd MMM yyyy, HH:mm", start),
                "count", String.valueOf(users(interested, e.id).size()),
                "is_favorited", user.favourites.contains(e.id) ? 1 : 0, "is_featured", e.featured ? 1 : 0,
                "is_interested", users(interested, e.id).contains(user.id) ? 1 : 0,
                "checked_in", users(checkedIn, e.id).contains(user.id) ? 1 : 0);
    }

    /** A JSON object from alternating names and values. */
    static JsonObject json(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            o.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
        }
        return o;
    }

    /** Page {@code page} (1-based) of the events, in id order, that pass the filter. */
    private List<JsonObject> page(Predicate<EventData> filter, User user, int page, int limit, String origin) {
        return events.values().stream().filter(filter).skip((long) (page - 1) * limit).limit(limit)
                .map(e -> eventJson(e, user, origin)).collect(Collectors.toList());
    }

    private EventData event(int id) {
        EventData e = events.get(id);
        if (e == null) throw new ApiError(404, "Event not found");
        return e;
    }

    /** Lower-cased names of the interests listed as "[1,3]"; null (no filter) for an empty list. */
    private Set<String> categories(String ids) {
        String list = ids.replaceAll("[\\[\\]\"\\s]", "");
        if (list.isEmpty()) return null;
        Set<String> names = new HashSet<>();
        for (String id : list.split(",")) {
            if (!id.matches("\\d{1,9}")) throw new ApiError(400, "Invalid interests, expected e.g. [1,3]");
            for (Interest i : interests) {
                if (i.id == Integer.parseInt(id)) names.add(i.name.toLowerCase(Locale.ROOT));
            }
        }
        return names;
    }

    /** Case-insensitive; an empty (lower-case) needle is found everywhere. */
    private static boolean contains(String text, String needle) {
        return text.toLowerCase(Locale.ROOT).contains(needle);
    }

    private static Set<Integer> users(Map<Integer, Set<Integer>> flags, int eventId) {
        return flags.computeIfAbsent(eventId, id -> new HashSet<>());
    }

    /** Parses "yyyy-M-d" (or "d-M-yyyy" when dayFirst); null when it is not a real date. */
    private static LocalDate parseDate(String text, boolean dayFirst) {
        String[] p = text.trim().split("-");
        if (p.length != 3) return null;
        try {
            int a = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]), b = Integer.parseInt(p[2]);
            return dayFirst ? LocalDate.of(b, m, a) : LocalDate.of(a, m, b);
        } catch (RuntimeException e) { // NumberFormatException, DateTimeException
            return null;
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date); // server default time zone
    }

    private static String extension(String contentType) {
        return contentType.matches("image/[a-z]+") ? "." + contentType.substring(6) : ".bin";
    }
}
