package app.biometric;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import java.io.File;

import io.zenbeno.app.MainActivity;

/**
 * Page progress, fullscreen video, file uploads (with a camera capture) and new windows. A new
 * window is a throw-away WebView whose first navigation is routed through MainActivity.handleUrl.
 */
public final class MainWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one fullscreen view at a time.
        if (activity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.customView = view;
        activity.customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Does nothing when no fullscreen view is shown. */
    @Override
    public void onHideCustomView() {
        View view = activity.customView;
        if (view == null) return;
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(view);
        CustomViewCallback callback = activity.customViewCallback;
        activity.customView = null;
        activity.customViewCallback = null;
        if (callback != null) callback.onCustomViewHidden();
    }

    /** The chooser's result reaches the callback through ResultCallbackHandler kind 0. */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // A chooser still open is answered with nothing, so each callback gets one answer.
        if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(null);
        activity.filePathCallback = callback;
        File captures = new File(activity.getCacheDir(), "captures");
        captures.mkdirs();
        activity.cameraImageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(captures, "capture-" + System.currentTimeMillis() + ".jpg"));
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraImageUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent pick = params.createIntent();
        if (params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent chooser = Intent.createChooser(pick, params.getTitle())
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        try {
            activity.fileChooserLauncher.launch(chooser);
        } catch (ActivityNotFoundException e) {
            activity.filePathCallback = null;
            activity.cameraImageUri = null;
            callback.onReceiveValue(null);
        }
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView popup = new WebView(activity);
        popup.setWebViewClient(new MainWebViewClient(activity, 0));
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
        resultMsg.sendToTarget();
        return true;
    }
}
