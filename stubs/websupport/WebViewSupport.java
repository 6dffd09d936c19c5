package websupport;

import androidx.webkit.WebViewFeature;

/**
 * Stands for androidx.webkit.WebViewFeature, into which R8 also moved the app's process-wide cache
 * of its user agent (cachedUserAgent).
 */
public final class WebViewSupport {
    public static String cachedUserAgent;

    private WebViewSupport() {
    }

    public static boolean isFeatureSupported(String feature) {
        return WebViewFeature.isFeatureSupported(feature);
    }
}
