package e0;

import androidx.webkit.internal.WebViewFeatureInternal;

/** Stands for androidx.webkit.internal.WebViewFeatureInternal: e is WEB_MESSAGE_LISTENER, b isSupportedByWebView. */
public final class k_2 {
    public static final k_2 e = new k_2();

    private k_2() {
    }

    public boolean b() {
        return WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView();
    }
}
