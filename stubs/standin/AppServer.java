/*
 * Runs an HTTP server on a free loopback port, and install points the zenbeno.api.origin system
 * property at it until close clears it. A GET returns the published version JSON, or the APK only
 * when the raw path and query match exactly. Any other request must be a POST with a JSON body and
 * goes to route: the crash, signal-check and device-login paths need no session, and every other
 * path needs a player_session cookie whose token is in sessions.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * serves the paths the app calls, with real state. Player sessions come from signIn (what the web
 * app's sign-in does); device logins, device signals, push registrations and crash reports are
 * kept as the app sends them; a published release is described at /app/version.json and its APK
 * is served on the app origin's path. install() points the app's requests here (zenbeno.api.origin).
 */
public final class AppServer implements Closeable {
    public static final String APP_ORIGIN = "https://app.example";

    /** A device login: the player it signs in and its secret; revoked ones stay listed. */
    public static final class DeviceLogin {
        public final String player;
        public final String secret;
        public volatile boolean revoked;

        DeviceLogin(String player, String secret) {
            this.player = player;
            this.secret = secret;
        }
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** session token to player */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** device login id to its login */
    public final Map<String, DeviceLogin> deviceLogins = new ConcurrentHashMap<>();
    /** "kind:value" device signals to the player that sent them */
    public final Map<String, String> deviceSignals = new ConcurrentHashMap<>();
    public final Set<String> blockedPlayers = ConcurrentHashMap.newKeySet();
    public final List<JSONObject> pushDevices = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> crashReports = Collections.synchronizedList(new ArrayList<>());
    private volatile JSONObject release;
    private volatile String apkPath;
    private volatile byte[] apk;

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static AppServer start() throws IOException {
        return new AppServer();
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Points the app's own requests at this server. */
    public AppServer install() {
        System.setProperty("zenbeno.api.origin", origin());
        return this;
    }

    @Override
    public void close() {
        http.stop(0);
        System.clearProperty("zenbeno.api.origin");
    }

    /** Signs the player in as the web app would and returns the cookie entry "player_session=...". */
    public String signIn(String player) {
        String token = token();
        sessions.put(token, player);
        return "player_session=" + token;
    }

    /**
     * Publishes a release: /app/version.json describes it and its APK is served at
     * /app/zenbeno-<code>.apk?v=<code>, only with that query, as a cache-busting link is.
     */
    public void publish(int versionCode, String versionName, String notes, byte[] apkBytes, int minVersionCode) {
        try {
            String path = "/app/zenbeno-" + versionCode + ".apk?v=" + versionCode;
            String sha256 = hex(MessageDigest.getInstance("SHA-256").digest(apkBytes));
            release = new JSONObject().put("versionCode", versionCode).put("versionName", versionName)
                    .put("apkUrl", APP_ORIGIN + path).put("notes", notes).put("sha256", sha256)
                    .put("sizeBytes", apkBytes.length).put("minVersionCode", minVersionCode);
            apk = apkBytes.clone();
            apkPath = path;
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The published release description, to change before the app reads it. */
    public JSONObject release() {
        return release;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("GET")) {
                if (path.equals("/app/version.json") && release != null) {
                    send(exchange, 200, release.toString().getBytes(StandardCharsets.UTF_8), "application/json");
                } else if (exchange.getRequestURI().toString().equals(apkPath)) {
                    send(exchange, 200, apk, "application/vnd.android.package-archive");
                } else {
                    reply(exchange, 404, new JSONObject().put("error", "not-found"));
                }
                return;
            }
            JSONObject body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                reply(exchange, 400, new JSONObject().put("error", "bad-json"));
                return;
            }
            if (!method.equals("POST")) {
                reply(exchange, 405, new JSONObject().put("error", "method"));
                return;
            }
            route(exchange, path, body, player(exchange));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, JSONObject body, String player) throws IOException, JSONException {
        JSONObject ok = new JSONObject().put("ok", true);
        switch (path) {
            case "/auth/app-crash":
                crashReports.add(body);
                reply(exchange, 200, ok);
                return;
            case "/auth/device-signal/check":
                reply(exchange, 200, new JSONObject().put("known", deviceSignals.containsKey(signal(body))));
                return;
            case "/auth/device-login": {
                DeviceLogin login = bySecret(body.optString("secret"));
                if (login == null) {
                    reply(exchange, 401, new JSONObject().put("error", "device-login-invalid"));
                } else if (blockedPlayers.contains(login.player)) {
                    reply(exchange, 403, new JSONObject().put("error", "blocked").put("message", "This account is blocked."));
                } else {
                    exchange.getResponseHeaders().add("Set-Cookie", signIn(login.player) + "; Path=/; Secure; HttpOnly");
                    reply(exchange, 200, new JSONObject().put("player", login.player));
                }
                return;
            }
            default:
                break;
        }
        // Every other path needs a signed-in player.
        if (player == null) {
            reply(exchange, 401, new JSONObject().put("error", "unauthorized"));
            return;
        }
        switch (path) {
            case "/auth/device-login/enroll": {
                String id = token();
                String secret = token();
                deviceLogins.put(id, new DeviceLogin(player, secret));
                reply(exchange, 200, new JSONObject().put("id", id).put("secret", secret));
                return;
            }
            case "/auth/device-login/confirm": {
                DeviceLogin login = bySecret(body.optString("secret"));
                if (login == null || !login.player.equals(player)) {
                    reply(exchange, 401, new JSONObject().put("error", "device-login-invalid"));
                } else {
                    reply(exchange, 200, ok);
                }
                return;
            }
            case "/auth/device-login/revoke": {
                DeviceLogin login = deviceLogins.get(body.optString("id"));
                if (login == null || !login.player.equals(player)) {
                    reply(exchange, 404, new JSONObject().put("error", "not-found"));
                } else {
                    login.revoked = true;
                    reply(exchange, 200, ok);
                }
                return;
            }
            case "/auth/device-signal":
                deviceSignals.put(signal(body), player);
                reply(exchange, 200, ok);
                return;
            case "/auth/push/device":
                if (body.optString("token").isEmpty()) {
                    reply(exchange, 422, new JSONObject().put("error", "token-missing"));
                } else {
                    pushDevices.add(body.put("player", player));
                    reply(exchange, 200, ok);
                }
                return;
            default:
                reply(exchange, 404, new JSONObject().put("error", "not-found"));
        }
    }

    private DeviceLogin bySecret(String secret) {
        for (DeviceLogin login : deviceLogins.values()) {
            if (!login.revoked && login.secret.equals(secret)) return login;
        }
        return null;
    }

    private static String signal(JSONObject body) {
        return body.optString("kind") + ":" + body.optString("value");
    }

    private String player(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String entry : header.split(";")) {
                String e = entry.trim();
                if (e.startsWith("player_session=")) return sessions.get(e.substring(15));
            }
        }
        return null;
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
