package contracts;

import androidx.activity.OnBackPressedCallback;

import io.zenbeno.app.MainActivity;

/**
 * Back leaves fullscreen video first, then goes back in the WebView while it can; otherwise the
 * press is handed on, so the activity leaves as the system would.
 */
public final class BackNavigationCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackNavigationCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.customView != null) {
            activity.chromeClient.onHideCustomView();
        } else if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
        }
    }
}
