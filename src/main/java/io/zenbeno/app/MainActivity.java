/*
 * Hosts a web app in a WebView that onCreate builds through setupWebView, which sets its settings,
 * a per-process user agent, cookie rules, both clients and a message listener limited to one
 * origin. URLs arrive from launch and new intents through urlFromIntent and are routed by
 * handleUrl, which loads first-party links in place and sends other links to Custom Tabs, browsers
 * or other apps. showOffline and hideOffline swap the error screen with the page and start or end
 * a network watch, which stopNetworkWatch also ends in onDestroy. The lifecycle methods keep the
 * foreground flag, push app state to the page, install a waiting update APK and start update
 * checks at most every six hours.
 */
package io.zenbeno.app;

import app.ui.ActivityHolder;
import ui.InsetsListener;

import contracts.BackNavigationCallback;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.activity.result.ActivityResultLauncher;

import app.bridge.MultiRoleHolder;

import androidx.core.splashscreen.SplashScreen;
import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

import platform.Api33Helper;

import messaging.MessageListenerAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import app.biometric.AppStateBridge;
import app.biometric.AppUrls;
import app.biometric.CrashLogger;
import app.biometric.CrashReportUploader;
import app.biometric.LoadErrorKind;
import app.biometric.MainWebChromeClient;
import app.biometric.MainWebViewClient;
import app.biometric.NetworkRestoreCallback;
import app.biometric.NotificationHelper;
import app.biometric.OfflineRefreshRunnable;
import app.biometric.PullRefreshAction;
import app.biometric.PullToRefreshWebView;
import app.biometric.PushRegistrations;
import app.biometric.ReloadClickListener;
import app.biometric.ResultCallbackHandler;
import app.biometric.UpdateDialogContinuation;
import app.biometric.UrlDownloadListener;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * Hosts the web app inside a WebView and adds the native layer around it:
 * link routing, offline handling, notification permission and app updates.
 */
public final class MainActivity extends AppCompatActivity {

    /** 502, 503, 504 and 520 through 530. */
    public static final LinkedHashSet<Integer> RETRYABLE_STATUS_CODES;

    static {
        // Insertion order keeps 502, 503 and 504 first; the loop then adds 520 through 530
        // inclusive, eleven codes, for fourteen in all.
        LinkedHashSet<Integer> codes = new LinkedHashSet<>(Arrays.asList(502, 503, 504));
        for (int code = 520; code <= 530; code++) {
            codes.add(code);
        }
        RETRYABLE_STATUS_CODES = codes;
    }

    /** The app's user agent, built once per process. */
    private static String cachedUserAgent;

    /**
     * Created in the constructor with this activity and argument 1; setupWebView installs it as
     * the WebViewClient.
     */
    public final MainWebViewClient navigationClient;

    /**
     * Created in the constructor; setupWebView installs it as the WebChromeClient.
     */
    public final MainWebChromeClient chromeClient;

    /**
     * Built in setupWebView, not inflated; the lifecycle methods and handleUrl use it directly, so
     * setupWebView must run in onCreate first.
     */
    public PullToRefreshWebView webView;
    public SwipeRefreshLayout refresh;
    public ProgressBar progressBar;
    public View offline;
    public TextView offlineTitle, offlineBody;
    public FrameLayout webContainer;
    /**
     * Created in setupWebView and handed to the message listener; onResume and
     * requestNotificationPermission call pushAppState on it.
     */
    public AppStateBridge bridge;
    /**
     * Its pendingInstall holds an APK awaiting the install permission, which onResume installs
     * once the package manager allows installs.
     */
    public ActivityHolder updater;

    public ValueCallback<Uri[]> filePathCallback;
    public Uri cameraImageUri;

    /**
     * Registered in the constructor, since activity result launchers must be registered before the
     * activity starts; results go to ResultCallbackHandler with argument 0.
     */
    public final ActivityResultLauncher<Intent> fileChooserLauncher;

    /** Requests the POST_NOTIFICATIONS runtime permission. */
    public final ActivityResultLauncher<String> notificationLauncher;

    /**
     * Set to the autoPrompt argument each time requestNotificationPermission runs.
     */
    public boolean notificationsEnabled;
    /**
     * Set true by showOffline; hideOffline does not clear it, unlike loadError.
     */
    public boolean offlineShown;
    public long lastEventTime;
    /**
     * Used by retry as the URL to load when the WebView has no current URL; null falls back to the
     * default start URL.
     */
    public String pendingUrl;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Non-null only while a callback is registered: showOffline sets it after a successful
     * registration and stopNetworkWatch clears it before unregistering.
     */
    public NetworkRestoreCallback networkCallback;

    /** True between onResume and onPause. */
    public boolean foreground;
    /** The kind of the error screen on show, or null. */
    public LoadErrorKind loadError;
    /** The running update download. */
    public Job updaterJob;

    /**
     * Both clients and both launchers are made during construction, so these final fields are set
     * before onCreate runs.
     */
    public MainActivity() {
        navigationClient = new MainWebViewClient(this, 1);
        chromeClient = new MainWebChromeClient(this);
        fileChooserLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ResultCallbackHandler(this, 0));
        notificationLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    new ResultCallbackHandler(this, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, as the splash screen library
        // requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root),
            new InsetsListener());

        if (Build.VERSION.SDK_INT >= 33) Api33Helper.apply(this);

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        offline = findViewById(R.id.offline);
        offlineTitle = (TextView) findViewById(R.id.offline_title);
        offlineBody = (TextView) findViewById(R.id.offline_body);
        webContainer = (FrameLayout) findViewById(R.id.web_container);
        // Built with this activity, whose package manager onResume asks about install permission.
        updater = new ActivityHolder(this);

        // The retry button on the error screen calls back into this activity through
        // ReloadClickListener.
        findViewById(R.id.offline_retry).setOnClickListener(new ReloadClickListener(this));
        refresh.setColorSchemeColors(getColor(R.color.sprout));
        refresh.setProgressBackgroundColorSchemeColor(getColor(R.color.paper_3));
        // Swipe refreshing starts disabled; the WebView gets its own pull action in setupWebView.
        refresh.setEnabled(false);

        // Must run before the restore and load below, which use webView.
        setupWebView();

        // Registered with this activity as lifecycle owner, so the dispatcher removes it when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackNavigationCallback(this));

        // Open the URL carried by the launch intent, or restore the previous page. On restore, the
        // saved WebView state is used and the intent URL is not read again, unless the WebView had
        // saved none (its first page had not loaded yet).
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            // When the intent yields no usable URL, the default start URL with its source
            // parameter is loaded.
            String url = urlFromIntent(getIntent());
            webView.loadUrl(url != null ? url : "https://app.example/?source=app");
        }

        // Delete staged files that are not an update APK newer than this build (6).
        File[] staged = new File(getCacheDir(), "updates")
                .listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted.
        if (staged != null) {
            for (File f : staged) {
                // find() matches anywhere in the name. "zenbeno-7.apk" is kept, while
                // "zenbeno-6.apk" and "notes.txt" are deleted. A number too large for int fails
                // to parse and the file is deleted.
                Matcher m = Pattern.compile("zenbeno-(\\d+)\\.apk")
                        .matcher(f.getName());
                Integer code = null;
                if (m.find(0)) {
                    try {
                        code = Integer.parseInt(m.group(1));
                    } catch (NumberFormatException e) {
                        code = null;
                    }
                }
                // The result of delete is not checked; a file that stays is matched again on the
                // next create.
                if (code == null || code <= 6) f.delete();
            }
        }

        // Runs on CrashLogger's scope rather than this activity's lifecycle scope, given the
        // application context.
        BuildersKt.launch(CrashLogger.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new CrashReportUploader(getApplicationContext(), null));
    }

    @Override
    public final void onResume() {
        super.onResume();
        foreground = true;
        webView.onResume();
        // Push device registration and the state push run on every resume, not only the first.
        PushRegistrations.registerPushDevice(this);
        bridge.pushAppState();
        // Install an APK that was waiting for the install permission.
        File apk = updater.pendingInstall;
        // The permission is asked of the updater's own activity; until it is granted the APK stays
        // pending and is checked again on each resume.
        if (apk != null && updater.activity.getPackageManager().canRequestPackageInstalls()) {
            // Cleared before installing so a later resume during the install does not start it a
            // second time.
            updater.pendingInstall = null;
            updater.installApk(apk);
        }
        // Check for updates at most every 6 hours.
        long now = System.currentTimeMillis();
        // last defaults to 0, so a first run checks at once. Example: last 1,000 ms and now
        // 21,601,000 ms give a gap of 21,600,000 ms, exactly six hours, so a check starts. This
        // method only reads the key.
        long last = getApplicationContext().getSharedPreferences("zenbeno", MODE_PRIVATE)
                .getLong("last_update_check", 0);
        if (now - last >= 6 * 60 * 60 * 1000L) {
            // Launched in the lifecycle scope, so the check is cancelled when the activity is
            // destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new UpdateDialogContinuation(this));
        }
    }

    @Override
    public final void onPause() {
        foreground = false;
        webView.onPause();
        // Cookies are flushed to storage on each pause, so the session persists if the process is
        // later killed.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Unregisters any network callback so it does not outlive the activity.
        stopNetworkWatch();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after super so the WebView's history lands in the same bundle that onCreate passes
        // to restoreState.
        webView.saveState(outState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the launching one.
        setIntent(intent);
        String url = urlFromIntent(intent);
        // Without a resolvable URL the current page stays as it is.
        if (url != null) webView.loadUrl(url);
    }

    public final void setupWebView() {
        // Built in code and added to the web container to fill it in both directions.
        webView = new PullToRefreshWebView(this);
        webView.setOnPulledToRefresh(new PullRefreshAction(this));
        ((FrameLayout) findViewById(R.id.web_container))
                .addView(webView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings s = webView.getSettings();
        // JavaScript and DOM storage are on for the web app; file and content access, file-URL
        // cross access, geolocation and mixed content are all off below.
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setMediaPlaybackRequiresUserGesture(true);
        // Multiple windows are supported, but scripts cannot open them without a user gesture.
        s.setSupportMultipleWindows(true);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setGeolocationEnabled(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The app's user agent is built once per process.
        String userAgent = cachedUserAgent;
        // On API 34, for example, the result is the default agent followed by the app token, then
        // Android 34 and build 6 in parentheses, reused by every later call in the process.
        if (userAgent == null) {
            String defaultUserAgent = WebSettings.getDefaultUserAgent(getApplicationContext());
            userAgent = defaultUserAgent + " ExampleApp/1.0.4 (Android " + Build.VERSION.SDK_INT + "; build 6)";
            cachedUserAgent = userAgent;
        }
        s.setUserAgentString(userAgent);
        // Safe Browsing is turned on only where the WebView reports the feature.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_ENABLE)) {
            s.setSafeBrowsingEnabled(true);
        }
        // Disable algorithmic darkening of pages.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
            // This second check asks the installed WebView itself; if it disagrees with the
            // feature check, the call throws instead of leaving darkening on.
            if (!WebViewFeatureInternal.ALGORITHMIC_DARKENING.isSupportedByWebView()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            ((WebSettingsBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebSettingsBoundaryInterface.class,
                    WebViewGlueCommunicator.getFactory().getWebkitToCompatConverter().convertSettings(s)))
                    .setAlgorithmicDarkeningAllowed(false);
        }

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Third-party cookies are allowed for this WebView only, while accepting cookies at all is
        // set on the process-wide cookie manager.
        cm.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(navigationClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new UrlDownloadListener(this));

        // JS bridge "QLApp", exposed to the first-party origin only.
        bridge = new AppStateBridge(this, webView);
        // Without WEB_MESSAGE_LISTENER support no listener is added, so the page gets no QLApp
        // object even though the bridge exists.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            // Only pages from this one origin receive the object; frames from other origins do not
            // see it.
            Set<String> origins = Collections.singleton("https://app.example");
            MessageListenerAdapter listener = new MessageListenerAdapter(bridge);
            if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            // The listener is added through this WebView's provider boundary, wrapped in an
            // invocation handler built from the adapter.
            WebViewProviderBoundaryInterface provider = WebViewGlueCommunicator.getFactory().createWebView(webView);
            String[] allowedOrigins = origins.toArray(new String[0]);
            MultiRoleHolder adapter = new MultiRoleHolder(0, listener);
            provider.addWebMessageListener("QLApp", allowedOrigins, BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(adapter));
        }
    }

    /**
     * Routes a URL load. First-party links are loaded into the WebView, other
     * https links open in a Custom Tab, http links are upgraded to https and
     * other schemes are handed to an external app.
     *
     * @param handleWebLinks when false, first-party and https links are left
     *     unhandled so the calling WebView loads them itself.
     * @return true if the URL was handled and the WebView should not navigate.
     */
    public static final boolean handleUrl(MainActivity activity, Uri target, boolean handleWebLinks) {
        // Example: a first-party link with handleWebLinks false returns false so the WebView loads
        // it itself; with true it is loaded here and true returned.
        if (AppUrls.isAppUri(target)) {
            if (handleWebLinks) {
                activity.webView.loadUrl(target.toString());
            }
            return handleWebLinks;
        } else if ("https".equalsIgnoreCase(target.getScheme())) {
            if (!handleWebLinks) {
                return false;
            }
            activity.openInCustomTab(target);
            return true;
        } else if ("http".equalsIgnoreCase(target.getScheme())) {
            activity.webView.loadUrl(Pattern.compile("^http://", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                    .matcher(target.toString()).replaceFirst("https://"));
            return true;
        } else {
            String url = target.toString();
            Intent intent;
            try {
                // For intent URLs the component and selector are cleared and BROWSABLE is added,
                // so only activities that accept browsable links can receive them.
                if (url.startsWith("intent://")) {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            } catch (Exception e) {
                // A URL that fails to parse returns true, so the WebView does not navigate and
                // nothing opens.
                return true;
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                String fallback = intent.getStringExtra("browser_fallback_url");
                if (fallback != null && fallback.startsWith("https://")) {
                    activity.webView.loadUrl(fallback);
                } else {
                    Toast.makeText(activity, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
                }
            }
            // Every non-web scheme returns true, whether an app opened, a fallback loaded or a
            // toast showed.
            return true;
        }
    }

    /**
     * Requests the runtime POST_NOTIFICATIONS permission, or, when it is not
     * needed or already granted, pushes the current state to the page.
     */
    public final void requestNotificationPermission(boolean autoPrompt) {
        // Stored before any branch, so it is set even when the permission launcher is started.
        notificationsEnabled = autoPrompt;
        // Below API 33 there is no runtime permission, so only the system notification switch
        // matters; with autoPrompt and notifications off, the settings screen opens.
        if (Build.VERSION.SDK_INT < 33) {
            if (autoPrompt && !NotificationHelper.isNotificationsEnabled(this)) openNotificationSettings();
            bridge.pushAppState();
            return;
        }
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            if (autoPrompt && !NotificationHelper.isNotificationsEnabled(this)) openNotificationSettings();
            bridge.pushAppState();
            return;
        }
        // The asked flag is written before launching; the result arrives in ResultCallbackHandler
        // with argument 1.
        getApplicationContext().getSharedPreferences("zenbeno", MODE_PRIVATE)
                .edit().putBoolean("asked_notifications", true).apply();
        notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    public final void openNotificationSettings() {
        // Opens this app's page in the system notification settings.
        startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
    }

    /**
     * Reloads the web view, or loads the pending URL if nothing has loaded yet.
     */
    public final void retry() {
        hideOffline();
        // getUrl is null while nothing has loaded, such as after a first load that failed; a URL
        // is then loaded instead of reloading.
        if (webView.getUrl() == null) {
            webView.loadUrl(pendingUrl != null ? pendingUrl : "https://app.example/?source=app");
        } else {
            webView.reload();
        }
    }

    public final void showOffline(LoadErrorKind kind, boolean autoRetry) {
        offlineShown = true;
        loadError = kind;
        progressBar.setVisibility(View.GONE);
        refresh.setRefreshing(false);
        // Only OFFLINE gets the offline texts; every other kind shares the server error texts.
        offlineTitle.setText(kind == LoadErrorKind.OFFLINE ? R.string.offline_title : R.string.server_error_title);
        offlineBody.setText(kind == LoadErrorKind.OFFLINE ? R.string.offline_body : R.string.server_error_body);
        offline.setVisibility(View.VISIBLE);
        if (kind == LoadErrorKind.OFFLINE) {
            // At most one network callback is registered at a time. If registration throws, the
            // field stays null, so a later offline error tries again. With a network already up
            // the callback would report it at once and reload in a loop, so none is registered
            // and "Try again" is the way back.
            if (networkCallback == null) {
                ConnectivityManager cm = getSystemService(ConnectivityManager.class);
                if (cm != null && cm.getActiveNetwork() == null) {
                    NetworkRestoreCallback cb = new NetworkRestoreCallback(this);
                    try {
                        cm.registerDefaultNetworkCallback(cb);
                        networkCallback = cb;
                    } catch (RuntimeException ignored) {
                        // No callback → "Try again" stays the way back.
                    }
                }
            }
        } else if (autoRetry) {
            // Server errors can clear without a network change; retry after 10 s.
            offline.postDelayed(new OfflineRefreshRunnable(this, 0), 10_000);
        }
    }

    public final void hideOffline() {
        // Hides the error screen, clears loadError and ends any network watch, so a later OFFLINE
        // error can register a fresh callback.
        offline.setVisibility(View.GONE);
        loadError = null;
        stopNetworkWatch();
    }

    public final void stopNetworkWatch() {
        NetworkRestoreCallback cb = networkCallback;
        if (cb == null) return;
        // The field is cleared before unregistering, so a throwing unregister leaves no stale
        // reference and a second call returns at once.
        networkCallback = null;
        try {
            ConnectivityManager cm = getSystemService(ConnectivityManager.class);
            if (cm != null) cm.unregisterNetworkCallback(cb);
        } catch (Throwable ignored) { }
    }

    /**
     * Extracts the first-party URL to open from a deep link, shortcut or push
     * intent. URLs from push extras get ql_push attribution parameters.
     */
    public final String urlFromIntent(Intent intent) {
        if (intent == null) return null;
        // The data URI is tried first, and a URL resolved from it returns without push parameters.
        String candidate = AppUrls.resolveAppUrl(intent.getData() != null ? intent.getData().toString() : null);
        if (candidate != null) {
            // A handoff finish URL without a verifier gets the stored one, read once.
            Uri asked = Uri.parse(candidate);
            if ("/auth/app/finish".equals(asked.getPath())
                    && asked.getQueryParameter("verifier") == null) {
                SharedPreferences prefs = getApplicationContext()
                        .getSharedPreferences("zenbeno", MODE_PRIVATE);
                String verifier = prefs.getString("handoff_verifier", null);
                if (verifier != null) {
                    // putString with null removes the key, so the stored verifier is appended to
                    // one finish URL at most.
                    prefs
                        .edit()
                        .putString("handoff_verifier", null)
                        .apply();
                    // Example: /auth/app/finish?code=x with stored verifier v becomes
                    // /auth/app/finish?code=x&verifier=v.
                    candidate = asked.buildUpon()
                            .appendQueryParameter("verifier", verifier)
                            .build()
                            .toString();
                }
            }
            return candidate;
        }
        // Sources are tried as data URI, shortcut extra, app URL extra, then the plain url extra;
        // only the last two get push parameters.
        candidate = AppUrls.resolveAppUrl(intent.getStringExtra("io.zenbeno.app.SHORTCUT"));
        if (candidate != null) return candidate;
        candidate = AppUrls.resolveAppUrl(intent.getStringExtra("io.zenbeno.app.URL"));
        if (candidate == null) candidate = AppUrls.resolveAppUrl(intent.getStringExtra("url"));
        if (candidate == null) return null;

        // Relaunched from recents: open the URL unchanged.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) return candidate;

        // Append the push channel and tag before the fragment.
        String ch = intent.getStringExtra("channel");
        String tag = intent.getStringExtra("tag");
        // The fragment is split off so the parameters go into the query rather than after the hash
        // sign.
        int frag = candidate.indexOf('#');
        String base = frag < 0 ? candidate : candidate.substring(0, frag);
        String hash = frag < 0 ? "" : candidate.substring(frag);
        StringBuilder q;
        try {
            // A missing or blank channel becomes general; channel and tag are cut to 120
            // characters before URL encoding.
            q = new StringBuilder("ql_push=").append(
                    URLEncoder.encode(StringsKt.take(ch != null && !StringsKt.isBlank(ch) ? ch : "general", 120), "UTF-8"));
            if (tag != null && !StringsKt.isBlank(tag)) {
                q.append("&ql_push_tag=")
                        .append(URLEncoder.encode(StringsKt.take(tag, 120), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available.
            throw new IllegalStateException(e);
        }
        String sep = base.indexOf('?') >= 0 ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?";
        return base + sep + q + hash;
    }

    /** Opens a URL in a Custom Tab, falling back to any browser. */
    public final void openInCustomTab(Uri uri) {
        try {
            // The Custom Tab intent gets the URI and its start animation bundle; if no app handles
            // it, a plain VIEW intent is tried, then a toast.
            CustomTabsIntent tab = new CustomTabsIntent.Builder().build();
            Intent intent = tab.intent;
            intent.setData(uri);
            startActivity(intent, tab.startAnimationBundle);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException fallback) {
                Toast.makeText(this, R.string.no_app_for_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
