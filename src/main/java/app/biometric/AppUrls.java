/*
 * Decides whether a URI belongs to the app's own origin, with baseUri as the single reference, and
 * turns root-relative paths into absolute app URLs; any other URL string resolves to null.
 */
package app.biometric;

import android.net.Uri;

import kotlin.text.StringsKt;

public abstract class AppUrls {
    public static final Uri baseUri;

    static {
        baseUri = Uri.parse("https://app.example");
    }

    public static boolean isAppUri(Uri uri) {
        String scheme = uri.getScheme();
        Uri base = baseUri;
        // Scheme and host compare case-insensitively but the port exactly, and getPort is -1 when
        // none is written, so an explicit :443 does not match a base without one.
        return StringsKt.equals(scheme, base.getScheme(), true) && StringsKt.equals(uri.getHost(), base.getHost(), true) && uri.getPort() == base.getPort();
    }

    public static String resolveAppUrl(String url) {
        if (url == null || StringsKt.isBlank(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return "https://app.example".concat(url);
        }
        Uri parsed = Uri.parse(url);
        if (isAppUri(parsed)) {
            return url;
        }
        return null;
    }
}
