package app.biometric;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.io.TextStreamsKt;

import org.json.JSONObject;

/**
 * Blocking JSON requests to the app's own server. A failure to reach it comes back as status -1 with
 * an empty body, never as an exception.
 */
public final class ApiClient {
    /** The app's origin; the system property zenbeno.api.origin points requests elsewhere (a local server). */
    public static final String ORIGIN = "https://app.example";

    private ApiClient() {
    }

    /** Opens path on the app's server with 15 s connect and read timeouts. */
    public static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("zenbeno.api.origin", ORIGIN) + path).openConnection();
        conn.setConnectTimeout(15_000);
        conn.setReadTimeout(15_000);
        return conn;
    }

    public static HttpReply request(Context context, String path, String method, JSONObject body, String cookie) {
        HttpURLConnection conn = null;
        try {
            conn = open(path);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            if (cookie != null) conn.setRequestProperty("Cookie", cookie);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // Header names are lower-cased; the status line's null key is left out.
            Map<String, List<String>> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null) headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue());
            }
            return new HttpReply(status, readText(status >= 400 ? conn.getErrorStream() : conn.getInputStream()), headers);
        } catch (IOException e) {
            return new HttpReply(-1, "", Collections.emptyMap());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return TextStreamsKt.readText(reader);
        }
    }
}
