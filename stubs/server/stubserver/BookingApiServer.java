// Stand-in for the camel-camp booking API server, which cannot be had here. It keeps users,
// sessions and bookings in memory and answers every endpoint of the app's Retrofit ApiService,
// plus the payment page the app opens in a WebView and the camp images the search result names.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class BookingApiServer {
    private static final String BASE = "/uzbaapi/api/uzba/";
    private static final DateTimeFormatter API_DATE =
            DateTimeFormatter.ofPattern("MM-dd-uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss");

    // The camps ("uzbas") are identical; only their availability differs.
    private static final int CAMP_COUNT = 3;
    private static final double FEE_PER_NIGHT = 500;
    private static final int GST_PERCENTAGE = 5;
    private static final String CHECK_IN = "14:00", CHECK_OUT = "12:00";
    private static final String CONTACT = "+971 50 000 0000", MAP_LOCATION = "24.9,55.5";
    private static final String OFFICE_NUMBER = "+971 4 000 0000", OFFICE_EMAIL = "office@example.com";
    private static final String POLICIES = "Check-in from 14:00 and check-out by 12:00. "
            + "Camels must stay in the camel shed. No open fires outside the kitchen area.";
    private static final String PENALTIES = "Cancellation within 48 hours of check-in forfeits the first night. "
            + "Damage to the camp is charged at cost.";
    private static final Object[][] AMENITIES = {
            {"Camel Shed", true, 10}, {"Toilet", true, 2}, {"Food Basket", true, 0}, {"Workers Stay", true, 1},
            {"Kitchen", true, 1}, {"Storage", false, 0}, {"Water", true, 0}, {"Power Backup", false, 0},
            {"Water Spray", true, 0}, {"Pole", true, 4}, {"Cage", false, 0}};
    private static final Color[] IMAGE_COLOURS = {new Color(0xC8A165), new Color(0x7FA7C9), new Color(0x9DBF7A)};

    /** Endpoint names by HTTP method; the token endpoints need a live "token" header. */
    private static final Set<String> GET_ENDPOINTS = Set.of("getConfig", "searchUzbaForBooking",
            "getBookingListByUser", "getUserProfile", "resendOTP");
    private static final Set<String> POST_ENDPOINTS = Set.of("createNewBooking", "changePassword",
            "confirmUserCreation", "updateProfile", "resetPassowrd", "createUser", "validateUser", "logoutUser");
    private static final Set<String> TOKEN_ENDPOINTS = Set.of("getBookingListByUser", "getUserProfile",
            "createNewBooking", "changePassword", "updateProfile", "logoutUser");

    private static final class User {
        final int id;
        String fullName, email, mobile, password, otp, deviceId, gcmId;
        boolean confirmed;
        User(int id) { this.id = id; }
    }

    private static final class Booking {
        int id, userId, campId, gstPercentage, totalPeople, totalCamels;
        String ref, transactionRef = "", paymentRef = "";
        LocalDate from, to;
        double regularFees, totalFees, taxAmount;
        LocalDateTime created;
        boolean paid;
    }

    /** A request refused with a message: isSuccess false. */
    @SuppressWarnings("serial")
    private static final class Refused extends Exception {
        Refused(String message) { super(message); }
    }

    private record Ok(String message, Object data) { }

    private record Reply(int status, String contentType, byte[] body) { }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private int nextUserId = 1, nextBookingId = 1;
    private String minimumVersion = "1.1";

    private BookingApiServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        for (int i = 0; i < IMAGE_COLOURS.length; i++) images.put("camp" + (i + 1) + ".png", png(IMAGE_COLOURS[i]));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(BASE, ex -> serve(ex, this::api));
        server.createContext("/payment/", ex -> serve(ex, this::payment));
        server.createContext("/images/", ex -> serve(ex, this::image));
        server.setExecutor(executor);
        server.start();
    }

    public static BookingApiServer start(int port) throws IOException {
        return new BookingApiServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The billing stand-in: marks a booking paid, as a completed payment would. */
    public synchronized void markPaid(int bookingId) {
        Booking b = bookings.get(bookingId);
        if (b == null) throw new IllegalArgumentException("No booking " + bookingId);
        if (b.paid) return;
        b.paid = true;
        b.transactionRef = "TX" + (100000000 + random.nextInt(900000000));
        b.paymentRef = "PY" + (100000000 + random.nextInt(900000000));
    }

    public synchronized void setMinimumVersion(String version) {
        parts(version); // throws NumberFormatException when not dotted numbers
        minimumVersion = version;
    }

    public static void main(String[] args) throws Exception {
        BookingApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private interface Handler { Reply handle(HttpExchange ex) throws IOException; }

    private void serve(HttpExchange ex, Handler h) throws IOException {
        Reply r;
        try {
            r = h.handle(ex);
        } catch (RuntimeException | IOException e) {
            r = json(500, Map.of("message", "Internal error: " + e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.contentType());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            if (r.body().length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(r.body()); }
        } finally {
            ex.close();
        }
    }

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> envelope(boolean success, boolean versionOk, String message, Object data) {
        return map("isSuccess", success, "isVersionOK", versionOk, "message", message, "data", data);
    }

    /** Splits a&b=c form text; decodes URL escapes only when asked (the payment body is raw). */
    private static Map<String, String> fields(String text, boolean decode) {
        Map<String, String> m = new HashMap<>();
        if (text == null) return m;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode ? urlDecode(k) : k, decode ? urlDecode(v) : v);
        }
        return m;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** http://host:port as the client reached this server (so an emulator's 10.0.2.2 works too). */
    private String origin(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + server.getAddress().getPort() : host.trim());
    }

    private static int[] parts(String v) {
        String[] s = v.trim().split("\\.");
        int[] n = new int[s.length];
        for (int i = 0; i < s.length; i++) n[i] = Integer.parseInt(s[i].trim());
        return n;
    }

    /** Compares dotted versions numerically part by part; missing or malformed counts as below. */
    private static boolean atLeast(String version, String minimum) {
        if (version == null) return false;
        int[] a, b = parts(minimum);
        try {
            a = parts(version);
        } catch (NumberFormatException e) {
            return false;
        }
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0, y = i < b.length ? b[i] : 0;
            if (x != y) return x > y;
        }
        return true;
    }

    // ---- API ----

    private Reply api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(BASE.length());
        String method = GET_ENDPOINTS.contains(name) ? "GET" : POST_ENDPOINTS.contains(name) ? "POST" : null;
        if (method == null) return json(404, Map.of("message", "No such endpoint: " + name));
        if (!method.equals(ex.getRequestMethod())) return json(405, Map.of("message", name + " takes " + method));
        Map<String, String> p = fields(ex.getRequestURI().getRawQuery(), true);
        if (method.equals("POST")) p.putAll(fields(body(ex), true));
        String token = ex.getRequestHeaders().getFirst("token");
        synchronized (this) {
            if (!atLeast(ex.getRequestHeaders().getFirst("version"), minimumVersion)) {
                return json(200, envelope(false, false, "Please update the app to the latest version", null));
            }
            User user = null;
            if (TOKEN_ENDPOINTS.contains(name)) {
                Integer id = token == null ? null : tokens.get(token);
                if (id == null) return json(401, Map.of("message", "Unauthorized"));
                user = users.get(id);
            }
            try {
                Ok ok = dispatch(name, p, user, token, origin(ex));
                return json(200, envelope(true, true, ok.message(), ok.data()));
            } catch (Refused r) {
                return json(200, envelope(false, true, r.getMessage(), null));
            }
        }
    }

    private Ok dispatch(String name, Map<String, String> p, User u, String token, String origin) throws Refused {
        switch (name) {
            case "getConfig":
                return new Ok("Success", map("officeNumber", OFFICE_NUMBER, "officeEmail", OFFICE_EMAIL));
            case "createUser": {
                String mobile = required(p, "mobileNumber").trim();
                if (byMobile(mobile) != null) throw new Refused("This mobile number is already registered");
                User n = new User(nextUserId++);
                n.fullName = required(p, "fullName").trim();
                n.email = p.getOrDefault("email", "").trim();
                n.mobile = mobile;
                n.password = required(p, "password");
                n.otp = newOtp();
                users.put(n.id, n);
                return new Ok(n.otp, n.id);
            }
            case "resendOTP": {
                User r = byMobile(required(p, "mobileNumber").trim());
                if (r == null) throw new Refused(Boolean.parseBoolean(p.get("checkIsUserExist"))
                        ? "No account is registered with this mobile number" : "No registration found for this mobile number");
                r.otp = newOtp();
                return new Ok(r.otp, null);
            }
            case "confirmUserCreation": {
                User r = users.get(toInt(p.get("userId")));
                if (r == null) throw new Refused("Unknown user");
                r.confirmed = true;
                return new Ok("Registration confirmed", null);
            }
            case "validateUser": {
                User r = byMobile(required(p, "mobileNumber").trim());
                if (r == null || !r.password.equals(p.get("password"))) throw new Refused("Invalid mobile number or password");
                if (!r.confirmed) throw new Refused("Please verify your mobile number before signing in");
                r.deviceId = p.get("deviceMACId");
                r.gcmId = p.get("gcmId");
                byte[] raw = new byte[16];
                random.nextBytes(raw);
                String t = HexFormat.of().formatHex(raw);
                tokens.put(t, r.id);
                return new Ok("Signed in", userJson(r, t));
            }
            case "logoutUser":
                tokens.remove(token);
                if (u.deviceId != null && u.deviceId.equals(p.get("deviceMACId"))) u.gcmId = null;
                return new Ok("Signed out", null);
            case "getUserProfile":
                return new Ok("Success", userJson(u, token));
            case "updateProfile":
                u.fullName = required(p, "fullName").trim();
                u.email = p.getOrDefault("email", u.email).trim();
                return new Ok("Profile updated", null);
            case "changePassword":
                if (!u.password.equals(p.get("password"))) throw new Refused("The current password is incorrect");
                u.password = required(p, "newPassword");
                return new Ok("Password changed", null);
            case "resetPassowrd": {
                User r = byMobile(required(p, "mobileNumber").trim());
                if (r == null) throw new Refused("No account is registered with this mobile number");
                r.password = required(p, "password");
                return new Ok("Password reset", null);
            }
            case "searchUzbaForBooking": {
                LocalDate from = date(p, "periodFrom"), to = after(from, date(p, "periodTo"));
                int free = 0;
                for (int camp = 1; camp <= CAMP_COUNT; camp++) if (isFree(camp, from, to)) free++;
                return new Ok("Success", map("gstPercentage", GST_PERCENTAGE, "uzbaFees", FEE_PER_NIGHT,
                        "uzbaCount", free, "contactNumber", CONTACT, "policies", POLICIES, "mapLocation", MAP_LOCATION,
                        "penalties", PENALTIES, "CheckinTime", CHECK_IN, "CheckOutTime", CHECK_OUT,
                        "Images", imageUrls(origin), "amenities", amenities()));
            }
            case "createNewBooking":
                return createBooking(p, u, origin);
            case "getBookingListByUser": {
                List<Object> list = new ArrayList<>();
                for (Booking b : bookings.values()) if (b.userId == u.id) list.add(bookingJson(b, origin));
                return new Ok("Success", map("bookings", list));
            }
            default:
                throw new IllegalStateException(name);
        }
    }

    private Ok createBooking(Map<String, String> p, User u, String origin) throws Refused {
        LocalDate from = date(p, "dateFrom"), to = after(from, date(p, "dateTo"));
        Booking b = new Booking();
        b.regularFees = amount(p, "regularFees");
        b.totalFees = amount(p, "totalFees");
        b.taxAmount = amount(p, "taxAmount");
        b.gstPercentage = (int) amount(p, "gstPercentage");
        b.totalPeople = (int) amount(p, "totalPeople");
        b.totalCamels = (int) amount(p, "totalCamels");
        for (int camp = 1; camp <= CAMP_COUNT && b.campId == 0; camp++) if (isFree(camp, from, to)) b.campId = camp;
        if (b.campId == 0) return new Ok("No camp is free for the selected dates", map("bookingId", 0, "requestUri", ""));
        b.id = nextBookingId++;
        b.ref = String.format("CS%06d", b.id);
        b.userId = u.id;
        b.from = from;
        b.to = to;
        b.created = LocalDateTime.now().withNano(0);
        bookings.put(b.id, b);
        return new Ok("Booking created", map("bookingId", b.id, "requestUri", origin + "/payment/"));
    }

    private boolean isFree(int camp, LocalDate from, LocalDate to) {
        for (Booking b : bookings.values()) {
            if (b.campId == camp && b.from.isBefore(to) && from.isBefore(b.to)) return false;
        }
        return true;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private String newOtp() {
        return Integer.toString(1000 + random.nextInt(9000));
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String required(Map<String, String> p, String key) throws Refused {
        String v = p.get(key);
        if (v == null || v.isBlank()) throw new Refused(key + " is required");
        return v;
    }

    private static LocalDate date(Map<String, String> p, String key) throws Refused {
        try {
            return LocalDate.parse(required(p, key).trim(), API_DATE);
        } catch (DateTimeParseException e) {
            throw new Refused("Invalid date for " + key + " (expected MM-dd-yyyy)");
        }
    }

    private static LocalDate after(LocalDate from, LocalDate to) throws Refused {
        if (!to.isAfter(from)) throw new Refused("The end date must be after the start date");
        return to;
    }

    private static double amount(Map<String, String> p, String key) throws Refused {
        String v = p.get(key);
        if (v == null || v.isBlank()) return 0;
        try {
            double d = Double.parseDouble(v.trim());
            if (Double.isFinite(d) && d >= 0) return d;
        } catch (NumberFormatException ignored) { }
        throw new Refused("Invalid value for " + key);
    }

    private static Map<String, Object> userJson(User u, String token) {
        return map("userId", u.id, "fullName", u.fullName, "email", u.email, "mobileNumber", u.mobile, "token", token);
    }

    private static List<Object> amenities() {
        List<Object> list = new ArrayList<>();
        for (Object[] a : AMENITIES) list.add(map("amenitiesDescription", a[0], "isIncluded", a[1], "count", a[2]));
        return list;
    }

    private List<String> imageUrls(String origin) {
        List<String> urls = new ArrayList<>();
        for (int i = 1; i <= IMAGE_COLOURS.length; i++) urls.add(origin + "/images/camp" + i + ".png");
        return urls;
    }

    private Map<String, Object> bookingJson(Booking b, String origin) {
        LocalDateTime start = LocalDateTime.of(b.from, LocalTime.parse(CHECK_IN));
        LocalDateTime end = LocalDateTime.of(b.to, LocalTime.parse(CHECK_OUT));
        return map("bookingReferenceNumber", b.ref, "dateFrom", start.format(DATE_TIME), "dateTo", end.format(DATE_TIME),
                "bookingStatus", b.paid ? 0 : 1, "displayBookingStatus", b.paid ? "Confirmed" : "Payment Pending",
                "isUpComing", !start.isBefore(LocalDateTime.now()), "userId", b.userId, "bookingId", b.id,
                "uzbaId", b.campId, "regularFees", b.regularFees, "totalFees", b.totalFees, "taxAmount", b.taxAmount,
                "gstPercentage", b.gstPercentage, "totalPeople", b.totalPeople, "totalCamels", b.totalCamels,
                "transactionReference", b.transactionRef, "paymentReference", b.paymentRef, "contactNumber", CONTACT,
                "mapLocation", MAP_LOCATION, "Images", imageUrls(origin), "amenities", amenities(),
                "IsSuccess", b.paid, "createdDate", b.created.format(DATE_TIME));
    }

    // ---- payment page and images ----

    /**
     * The app posts "token=&lt;Base64 of its token&gt;&amp;bookingId=&lt;id&gt;" without URL-encoding, so the
     * body is split by hand and the token decoded leniently (Base64.DEFAULT adds line breaks).
     */
    private Reply payment(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) return html(405, "Payment", "Open this page with a POST", null);
        Map<String, String> f = fields(body(ex), false);
        String token = null;
        try {
            token = new String(Base64.getMimeDecoder().decode(f.getOrDefault("token", "").trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) { }
        String ref = "NA", transaction = "NA", message;
        int status = 1;
        synchronized (this) {
            Booking b = bookings.get(toInt(f.get("bookingId")));
            Integer owner = token == null ? null : tokens.get(token);
            if (b == null) {
                message = "Booking not found";
            } else if (owner == null || owner != b.userId) {
                ref = b.ref;
                message = "Payment session is not valid";
            } else if (b.paid) {
                ref = b.ref;
                transaction = b.transactionRef;
                status = 0;
                message = "Payment successful";
            } else {
                ref = b.ref;
                message = "Payment not completed";
            }
        }
        return html(200, "Payment", message, ref + "," + transaction + "," + status + "," + message.replace(",", " "));
    }

    private Reply html(int status, String title, String text, String callback) {
        String script = callback == null ? ""
                : "<script>if (window.callbackHandler) { callbackHandler.postMessage(" + gson.toJson(callback) + "); }</script>";
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p>" + script + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Reply image(HttpExchange ex) {
        byte[] png = images.get(ex.getRequestURI().getPath().substring("/images/".length()));
        if (png == null || !ex.getRequestMethod().equals("GET")) return json(404, Map.of("message", "No such image"));
        return new Reply(200, "image/png", png);
    }

    private static byte[] png(Color colour) throws IOException {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
