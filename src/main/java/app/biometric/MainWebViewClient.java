/*
 * WebViewClient shared by the activity's main WebView and its popup windows, with kind choosing
 * the behaviour. For kind 1 it drives the page lifecycle on MainActivity (progress bar, refresh
 * spinner, offline screen), reacts to load, HTTP, SSL and renderer failures, and remembers the
 * last in-app URL in pendingUrl. For kind 0 each navigation goes to MainActivity.handleUrl and the
 * popup is then destroyed. Every callback except shouldOverrideUrlLoading falls back to the
 * default WebViewClient for any kind but 1.
 */
package app.biometric;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import io.zenbeno.app.MainActivity;
import io.zenbeno.app.R;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainWebViewClient extends WebViewClient {
    public final int kind;
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.webkit.WebViewClient
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        switch (this.kind) {
            case 1:
                Uri uri = Uri.parse(url);
                // Only app-origin URLs are remembered, so a renderer loss reloads the last in-app
                // page; visits elsewhere leave pendingUrl unchanged.
                if (AppUrls.isAppUri(uri)) {
                    this.activity.pendingUrl = url;
                }
                break;
            default:
                super.doUpdateVisitedHistory(webView, url, isReload);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageCommitVisible(WebView webView, String url) {
        switch (this.kind) {
            case 1:
                MainActivity mainActivity = this.activity;
                // 8 is View.GONE: the bar hides as soon as the new page is first drawn.
                mainActivity.progressBar.setVisibility(8);
                // hideOffline runs only while offlineShown is false, and onPageStarted clears that
                // flag at each navigation start.
                if (!mainActivity.offlineShown) {
                    mainActivity.hideOffline();
                    break;
                }
                break;
            default:
                super.onPageCommitVisible(webView, url);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        switch (this.kind) {
            case 1:
                MainActivity mainActivity = this.activity;
                mainActivity.progressBar.setVisibility(8);
                // Also ends any pull-to-refresh spinner that started this load.
                mainActivity.refresh.setRefreshing(false);
                break;
            default:
                super.onPageFinished(webView, url);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        switch (this.kind) {
            case 1:
                MainActivity mainActivity = this.activity;
                // Clears the flag and shows the bar from zero for the new load; 0 is View.VISIBLE.
                mainActivity.offlineShown = false;
                mainActivity.progressBar.setProgress(0);
                mainActivity.progressBar.setVisibility(0);
                break;
            default:
                super.onPageStarted(webView, url, favicon);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (this.kind) {
            case 1:
                // Failures of subresources such as images or scripts are ignored; only a failed
                // main document can switch to the offline screen.
                if (webResourceRequest.isForMainFrame()) {
                    int errorCode = webResourceError.getErrorCode();
                    // connection-level failures (lookup, connect, timeout, ...) mean the device is offline
                    if (errorCode == -11 || errorCode == -10 || errorCode == -8 || errorCode == -7 || errorCode == -6 || errorCode == -5 || errorCode == -2 || errorCode == -1) {
                        this.activity.showOffline(LoadErrorKind.OFFLINE, true);
                        break;
                    }
                }
                break;
            default:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        switch (this.kind) {
            case 1:
                // A main-frame status in RETRYABLE_STATUS_CODES shows the server error screen; any
                // other HTTP error leaves the page as it loaded.
                if (webResourceRequest.isForMainFrame() && MainActivity.RETRYABLE_STATUS_CODES.contains(Integer.valueOf(webResourceResponse.getStatusCode()))) {
                    this.activity.showOffline(LoadErrorKind.SERVER, true);
                    break;
                }
                break;
            default:
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.kind) {
            case 1:
                // cancel stops the load instead of continuing over the certificate error, and the
                // user gets a long toast, since duration 1 is Toast.LENGTH_LONG.
                sslErrorHandler.cancel();
                MainActivity mainActivity = this.activity;
                mainActivity.progressBar.setVisibility(8);
                Toast.makeText(mainActivity, R.string.err_page, 1).show();
                break;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                break;
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        switch (this.kind) {
            case 1:
                // The view whose renderer is gone can't be reused, so it is detached and destroyed
                // before anything else.
                ViewParent parent = webView.getParent();
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(webView);
                }
                webView.destroy();
                MainActivity mainActivity = this.activity;
                PullToRefreshWebView pullToRefreshWebView = mainActivity.webView;
                // Recovery runs only when the lost view is the current main view; any other view
                // is just discarded.
                if (webView == pullToRefreshWebView) {
                    String message = renderProcessGoneDetail.didCrash() ? "WebView renderer crashed" : "WebView renderer killed by the system (low memory)";
                    // Writing the report is best effort, so a failure here never stops the
                    // recovery below.
                    try {
                        CrashLogger.writeCrashReport(mainActivity.getApplicationContext(), "renderer-gone", null, message);
                    } catch (Throwable ignored) {
                    }
                    CrashReportUploader uploadTask = new CrashReportUploader(mainActivity.getApplicationContext(), null);
                    // launch returns at once; the upload runs on CrashLogger.scope, not on this
                    // callback's thread.
                    BuildersKt.launch(CrashLogger.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, uploadTask);
                    // Any full-screen custom view is closed through the chrome client before the
                    // view is rebuilt.
                    if (mainActivity.customView != null) {
                        mainActivity.chromeClient.onHideCustomView();
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // a second loss within 15 s shows the error screen instead of reloading again
                    boolean repeatedLoss = currentTimeMillis - mainActivity.lastEventTime < 15000;
                    // Example: losses at 10 s and 20 s are 10 s apart, so the second shows the
                    // error screen; a third at 40 s is 20 s after that one and reloads again.
                    mainActivity.lastEventTime = currentTimeMillis;
                    mainActivity.setupWebView();
                    if (repeatedLoss) {
                        mainActivity.showOffline(LoadErrorKind.SERVER, false);
                    } else {
                        // Read after setupWebView, so the load goes to whatever view
                        // mainActivity.webView holds then; with no remembered URL the app root
                        // with a source query is loaded.
                        WebView newWebView = mainActivity.webView;
                        String url = mainActivity.pendingUrl;
                        if (url == null) {
                            url = "https://app.example/?source=app";
                        }
                        newWebView.loadUrl(url);
                    }
                }
                // Returning true tells WebView the loss was handled, so the app process is not
                // killed, even when the lost view was not the main one.
                return true;
            default:
                return super.onRenderProcessGone(webView, renderProcessGoneDetail);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.kind) {
            case 0:
                Uri url = webResourceRequest.getUrl();
                // The popup's URL goes to the activity's URL handling with the popup flag set.
                MainActivity.handleUrl(this.activity, url, true);
                // Returning true means this WebView never navigates by itself. The follow-up is
                // posted through the attached main WebView (the popup never is, so its own queue
                // would never run) and runs after this callback returns.
                this.activity.webView.post(new DestroyWebViewRunnable(webView));
                return true;
            default:
                Uri target = webResourceRequest.getUrl();
                // For the main view, handleUrl's answer is returned as is: true cancels the
                // WebView's own navigation, false lets it load.
                return MainActivity.handleUrl(this.activity, target, false);
        }
    }
}
