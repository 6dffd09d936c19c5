package app.biometric;

import android.net.Uri;
import kotlin.text.StringsKt;

public abstract class AppUrls {
    public static final Uri baseUri;

    static {
        Uri uriParse = Uri.parse("https://app.example");
        baseUri = uriParse;
    }

    public static boolean isAppUri(Uri uri) {
        String scheme = uri.getScheme();
        Uri uri2 = baseUri;
        // Scheme, host and port must match; the path is ignored. getPort is -1 when absent, so an
        // explicit ":443" does not match.
        return StringsKt.equals(scheme, uri2.getScheme(), true) && StringsKt.equals(uri.getHost(), uri2.getHost(), true) && uri.getPort() == uri2.getPort();
    }

    public static String resolveAppUrl(String str) {
        if (str == null || StringsKt.isBlank(str)) {
            return null;
        }
        if (str.startsWith("/")) {
            return "https://app.example".concat(str);
        }
        Uri uriParse = Uri.parse(str);
        if (isAppUri(uriParse)) {
            return str;
        }
        return null;
    }
}
