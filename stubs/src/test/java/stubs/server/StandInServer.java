/*
 * A stand-in for the app's server (wsbt.*.example for the API, cdn.testsite.example for downloads,
 * lost.app.example for the lost-register page), which cannot be had here. It speaks the server
 * part of the app's protocol and does the real work on a small scale: it checks each sign, keeps
 * per bike whether it is lost and its unlock password (set through the lost-register page), clears
 * it for the right password, keeps each sighting, and answers the newest app and firmware releases
 * from stubs/server-data/releases.properties, serving their files from stubs/server-data/files.
 * JDK only, one file: run it with `java stubs/src/test/java/stubs/server/StandInServer.java [port]`
 * from the project folder, or call start(port) / stop() in-process (tests, the start class; a test
 * stops it when done, since each Robolectric sandbox holds its own copy of this class). Tests read
 * what it kept with sightings() and isLost(address).
 * The data folder is the system property standin.data, default stubs/server-data.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The salt of Quick.sign(). */
    private static final String SALT = "YOUR_SIGN_SALT";
    /** How far a sign's timestamp may lie from the server's clock. */
    private static final long SIGN_WINDOW_MILLIS = 15 * 60 * 1000L;

    private static HttpServer server;
    private static ExecutorService executor;
    private static Path dataDir;
    private static Properties releases;
    /** Upper-case Bluetooth address of each lost bike -> its unlock password. */
    private static final Map<String, String> LOST = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> SIGHTINGS = new CopyOnWriteArrayList<>();

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Server stand-in on 127.0.0.1:" + port + ", data in " + dataDir.toAbsolutePath());
    }

    /** Starts listening on 127.0.0.1:port; does nothing when already running. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        dataDir = Paths.get(System.getProperty("standin.data", "stubs/server-data"));
        releases = new Properties();
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("releases.properties"), StandardCharsets.UTF_8)) {
            releases.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    /** Stops listening and forgets lost bikes and sightings. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        LOST.clear();
        SIGHTINGS.clear();
    }

    /** @return the sightings kept so far, each the parameters of one set_lostconnect_insert */
    public static List<Map<String, String>> sightings() {
        return Collections.unmodifiableList(new ArrayList<>(SIGHTINGS));
    }

    /** @return whether the bike is registered as lost */
    public static boolean isLost(String bluetoothAddress) {
        return LOST.containsKey(bluetoothAddress.toUpperCase(Locale.ROOT));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            }
            System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (!path.startsWith("/api/") && !path.equals("/user/lost")) {
                sendJson(exchange, 404, "{\"error\":\"no such route\"}");
                return;
            }
            if (!signOk(params.get("sign"))) {
                sendJson(exchange, 403, "{\"error\":\"bad sign\"}");
                return;
            }
            switch (path) {
                case "/api/lost/get_lostdetail_onlost":
                    sendJson(exchange, 200, json("lostStatus", isLost(address(params)) ? "lost" : "normal"));
                    break;
                case "/api/lost/set_lostdetail_found":
                    String key = address(params);
                    String password = LOST.get(key);
                    boolean right = password != null && password.equals(params.get("password"));
                    if (right) {
                        LOST.remove(key);
                    }
                    sendJson(exchange, 200, json("result", right));
                    break;
                case "/api/lost/set_lostconnect_insert":
                    params.remove("sign");
                    SIGHTINGS.add(Collections.unmodifiableMap(params));
                    sendJson(exchange, 200, json("result", true));
                    break;
                case "/api/app/get_update_app":
                    sendJson(exchange, 200, newestApp(params.get("kind"), params.get("device")));
                    break;
                case "/api/firmware/get_newest":
                    sendJson(exchange, 200, newestFirmware(params.get("hardwareVersion"), params.get("language")));
                    break;
                case "/user/lost":
                    lostPage(exchange, params);
                    break;
                default:
                    sendJson(exchange, 404, "{\"error\":\"no such route\"}");
            }
        } catch (IllegalArgumentException e) {
            sendJson(exchange, 400, json("error", e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(exchange, 500, json("error", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** A sign is a UTC yyyyMMddHHmmss timestamp near now followed by lower-case MD5(timestamp + salt). */
    private static boolean signOk(String sign) {
        if (sign == null || sign.length() != 14 + 32) {
            return false;
        }
        String timestamp = sign.substring(0, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            long time = format.parse(timestamp).getTime();
            if (Math.abs(System.currentTimeMillis() - time) > SIGN_WINDOW_MILLIS) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        return md5(timestamp + SALT).equals(sign.substring(14));
    }

    private static String address(Map<String, String> params) {
        String address = params.get("bluetoothAddress");
        if (address == null || address.isEmpty()) {
            throw new IllegalArgumentException("bluetoothAddress missing");
        }
        return address.toUpperCase(Locale.ROOT);
    }

    /** The release with the highest verCode among app.N.* of that kind (and device, when given). */
    private static String newestApp(String kind, String device) {
        String best = null;
        for (String n : indexes("app")) {
            String prefix = "app." + n + ".";
            if (releases.getProperty(prefix + "kind").equals(kind)
                    && (device == null || device.equals(releases.getProperty(prefix + "device")))
                    && (best == null || verCode(prefix) > verCode(best))) {
                best = prefix;
            }
        }
        if (best == null) {
            return "null";
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("id", best.substring(0, best.length() - 1));
        bean.put("verCode", verCode(best));
        for (String field : new String[]{"verName", "device", "remark", "annotation", "createDate", "kind"}) {
            bean.put(field, releases.getProperty(best + field));
        }
        bean.put("len", fileLength(releases.getProperty(best + "file")));
        bean.put("downloadPath", releases.getProperty("downloadRoot") + releases.getProperty(best + "file"));
        return json(bean);
    }

    /** The firmware.N.* of that hardware version with the latest createDate. */
    private static String newestFirmware(String hardwareVersion, String language) {
        String best = null;
        for (String n : indexes("firmware")) {
            String prefix = "firmware." + n + ".";
            if (releases.getProperty(prefix + "hardwareVersion").equals(hardwareVersion)
                    && (best == null || releases.getProperty(prefix + "createDate").compareTo(releases.getProperty(best + "createDate")) > 0)) {
                best = prefix;
            }
        }
        if (best == null) {
            return "null";
        }
        Map<String, Object> bean = new LinkedHashMap<>();
        for (String field : new String[]{"hardwareVersion", "firmwareVersion", "remark", "annotation", "createDate"}) {
            bean.put(field, releases.getProperty(best + field));
        }
        bean.put("language", language);
        bean.put("size", fileLength(releases.getProperty(best + "file")));
        bean.put("downloadPath", releases.getProperty("downloadRoot") + releases.getProperty(best + "file"));
        return json(bean);
    }

    private static List<String> indexes(String kind) {
        List<String> indexes = new ArrayList<>();
        for (String name : releases.stringPropertyNames()) {
            String[] parts = name.split("\\.");
            if (parts.length == 3 && parts[0].equals(kind) && !indexes.contains(parts[1])) {
                indexes.add(parts[1]);
            }
        }
        return indexes;
    }

    private static int verCode(String prefix) {
        return Integer.parseInt(releases.getProperty(prefix + "verCode"));
    }

    private static long fileLength(String name) {
        try {
            return Files.size(dataDir.resolve("files").resolve(name));
        } catch (IOException e) {
            throw new IllegalStateException("release file missing: " + name);
        }
    }

    private static void serveFile(HttpExchange exchange, String name) throws IOException {
        Path files = dataDir.resolve("files");
        Path file = files.resolve(URLDecoder.decode(name, StandardCharsets.UTF_8)).normalize();
        if (!file.getParent().equals(files.normalize()) || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, "{\"error\":\"no such file\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        send(exchange, 200, Files.readAllBytes(file));
    }

    /** GET shows the form of a bike; POST registers it as lost with the unlock password given. */
    private static void lostPage(HttpExchange exchange, Map<String, String> params) throws IOException {
        String address = address(params);
        String message;
        if ("POST".equals(exchange.getRequestMethod())) {
            String password = params.getOrDefault("password", "").trim();
            if (password.isEmpty()) {
                message = "Enter an unlock password.";
            } else {
                LOST.put(address, password);
                message = "The bike is now registered as lost. Whoever connects it must enter this password.";
            }
        } else {
            message = isLost(address) ? "The bike is registered as lost." : "The bike is not registered as lost.";
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Lost register</title></head><body>"
                + "<h2>Lost register</h2><p>Bike " + html(address) + "</p><p id=\"message\">" + html(message) + "</p>"
                + "<form method=\"post\" action=\"/user/lost\">"
                + "<input type=\"hidden\" name=\"bluetoothAddress\" value=\"" + html(address) + "\">"
                + "<input type=\"hidden\" name=\"sign\" value=\"" + html(params.get("sign")) + "\">"
                + "<p><label>Unlock password <input type=\"password\" name=\"password\"></label></p>"
                + "<p><button type=\"submit\">Register as lost</button></p></form></body></html>";
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, page.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String json(String name, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(name, value);
        return json(map);
    }

    /** A flat JSON object of strings, numbers, booleans and nulls. */
    private static String json(Map<String, Object> map) {
        StringBuilder builder = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (builder.length() > 1) {
                builder.append(',');
            }
            builder.append(quote(entry.getKey())).append(':');
            Object value = entry.getValue();
            builder.append(value instanceof String ? quote((String) value) : String.valueOf(value));
        }
        return builder.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder builder = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                builder.append('\\').append(c);
            } else if (c < 0x20) {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.append('"').toString();
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, int code, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
