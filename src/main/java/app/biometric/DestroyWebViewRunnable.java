package app.biometric;

import android.webkit.WebView;

/** Destroys a popup WebView once its first navigation has been handed on. */
public final class DestroyWebViewRunnable implements Runnable {
    public final WebView webView;

    public DestroyWebViewRunnable(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.destroy();
    }
}
