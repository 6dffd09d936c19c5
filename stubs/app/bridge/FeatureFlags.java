package app.bridge;

import androidx.webkit.internal.WebViewFeatureInternal;

/** Stands for androidx.webkit.internal.WebViewFeatureInternal. */
public enum FeatureFlags {
    WEB_MESSAGE_ARRAY_BUFFER;

    public boolean isSupported() {
        return WebViewFeatureInternal.WEB_MESSAGE_ARRAY_BUFFER.isSupportedByWebView();
    }
}
