/*
 * Drives MainActivity under Robolectric by calling its WebView clients, intents, lifecycle and
 * permission results directly, as the system, the WebView or the page would, then checks loaded
 * URLs, started activities, views and replies sent to the page. Each test gets its own AppServer
 * and a booted Host in setUp, and the server is closed in tearDown. The static helpers build
 * mocked WebResourceRequests and read the shadow WebView's last loaded URL and reload count, so
 * assertions compare strings and counters rather than rendered pages. Page messages go in and
 * replies come out through SupportLibReflectionUtil.host on the activity's WebView.
 */
package io.zenbeno.app;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.mockito.AdditionalMatchers.aryEq;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.webkit.*;
import android.webkit.WebChromeClient.*;

import androidx.core.graphics.Insets;
import androidx.core.view.*;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.*;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import app.biometric.PullToRefreshWebView;
import standin.AppServer;

/** MainActivity's jobs, each from where the system, the WebView or the page starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * APP is the origin the app keeps in its own WebView; HOME is the page most tests treat as the
     * one currently shown.
     */
    static final String APP = "https://app.example", HOME = APP + "/lottery";
    private AppServer server;
    /**
     * The same "zenbeno" file MainActivity reads, so values committed here before a launch are
     * seen by it: handoff_verifier "v1" below shows up as verifier=v1 in the loaded URL.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zenbeno", 0);

    @Before
    public void setUp() throws Exception {
        // A new server per test, closed in tearDown, so publishes, sign-ins and recorded devices
        // don't carry from one test into the next.
        server = AppServer.start().install();
        Host.boot();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity has
     * already handled its launch intent.
     */
    static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * The URL of the last loadUrl call as ShadowWebView records it; null when the current WebView
     * was never asked to load, as after a second renderer loss.
     */
    static String loaded(MainActivity a) {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    /**
     * Counts reload() calls on the current WebView only; a rebuilt WebView starts again at 0.
     */
    static int reloads(MainActivity a) {
        return shadowOf(a.webView).getReloadInvocations();
    }

    /**
     * Only getUrl and isForMainFrame are stubbed; mainFrame false stands for a subresource such as
     * an image, whose errors the app must not turn into an error screen.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        WebResourceRequest r = mock(WebResourceRequest.class);
        when(r.getUrl()).thenReturn(Uri.parse(url));
        when(r.isForMainFrame()).thenReturn(mainFrame);
        return r;
    }

    /**
     * true means the app took the URL itself (loaded it, rewrote it or sent it elsewhere); false
     * lets the WebView load it as it is.
     */
    static boolean route(MainActivity a, String url) {
        return a.navigationClient.shouldOverrideUrlLoading(a.webView, request(url, true));
    }

    /**
     * An HTTP error for the main-frame HOME request with the given status; 404 leaves the page
     * alone while 502, 503 and 521 bring up the server error screen.
     */
    static void status(MainActivity a, int code) {
        a.navigationClient.onReceivedHttpError(a.webView, request(HOME, true), new WebResourceResponse("text/html", "utf-8", code, "Status", null, null));
    }

    /**
     * Delivers the intent to the running activity as a new intent and checks the URL it loads.
     */
    static void opens(ActivityController<MainActivity> c, Intent intent, String url) {
        c.newIntent(intent);
        assertEquals(url, loaded(c.get()));
    }

    @Test
    public void opensTheLinkPushOrShortcutItIsGiven() {
        // commit() rather than apply() so the value is on disk before onCreate reads it.
        prefs.edit().putString("handoff_verifier", "v1").commit();
        Intent finish = new Intent(Intent.ACTION_VIEW, Uri.parse(APP + "/auth/app/finish?code=c"));
        ActivityController<MainActivity> c = launch(finish);
        MainActivity a = c.get();
        assertEquals(APP + "/auth/app/finish?code=c&verifier=v1", loaded(a));
        // The verifier is added only once: the same finish link delivered again loads exactly as
        // given.
        opens(c, finish, APP + "/auth/app/finish?code=c");
        // The data URI's host is not used; the URL extra's path is resolved against APP and
        // channel and tag are added as ql_push and ql_push_tag before the #top fragment, "draw 5"
        // encoded as draw+5.
        opens(c, new Intent(Intent.ACTION_VIEW, Uri.parse("https://evil.example/x"))
                .putExtra("io.zenbeno.app.URL", "/lottery/results?d=1#top").putExtra("channel", "wins").putExtra("tag", "draw 5"), APP + "/lottery/results?d=1&ql_push=wins&ql_push_tag=draw+5#top");
        // A blank channel is sent as ql_push=general.
        opens(c, new Intent().putExtra("url", APP + "/p").putExtra("channel", " "), APP + "/p?ql_push=general");
        // Launched from recents with no channel, "/p" loads plain, with no ql_push added.
        opens(c, new Intent().putExtra("url", "/p").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY), APP + "/p");
        // The shortcut extra wins over the url extra in the same intent.
        opens(c, new Intent().putExtra("io.zenbeno.app.SHORTCUT", "/cashier").putExtra("url", "/p"), APP + "/cashier");
        // An off-origin url extra is not loaded, so the last loaded URL stays /cashier.
        opens(c, new Intent().putExtra("url", "https://evil.example/"), APP + "/cashier");

        View root = a.findViewById(R.id.root);
        // The root view takes the system bars' bottom inset as its bottom padding: 48 in, 48 out.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        assertEquals(48, root.getPaddingBottom());

        // Recreated, it shows the page it had, not the intent's.
        shadowOf(a.webView).pushEntryToHistory(HOME);
        Bundle saved = new Bundle();
        c.saveInstanceState(saved);
        // setup(Bundle) hands the saved state to onCreate and onRestoreInstanceState, so the
        // restored history wins over the intent's finish link.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, finish).setup(saved).get();
        assertEquals(HOME, again.webView.getUrl());
        assertEquals(HOME, loaded(again));
        // Recreated before its first page loaded, when the WebView saved nothing, it opens the intent's.
        Bundle none = new Bundle();
        launch(new Intent()).saveInstanceState(none);
        // With no intent data and nothing saved, the start page is APP + "/?source=app".
        assertEquals(APP + "/?source=app", loaded(Robolectric.buildActivity(MainActivity.class, new Intent()).setup(none).get()));
    }

    @Test
    public void routesLinksAndPopups() {
        MainActivity a = launch(new Intent()).get();
        // Pages on APP stay in the WebView: false means no interception.
        assertFalse(route(a, HOME));
        // The main WebView keeps third-party https pages; handled explicitly (a popup's), they open in a Custom Tab.
        assertFalse(route(a, "https://news.example/a"));
        // Not handled explicitly, the third-party page starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The true argument marks the call as explicit, which opens a Custom Tab: an ACTION_VIEW
        // with the customtabs session extra present.
        assertTrue(MainActivity.handleUrl(a, Uri.parse("https://news.example/a"), true));
        Intent tab = shadowOf(a).getNextStartedActivity();
        assertEquals("https://news.example/a", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        // http on the app's own host is intercepted and loaded over https in the WebView.
        assertTrue(route(a, "http://app.example/x"));
        assertEquals(APP + "/x", loaded(a));
        String pay = "intent://pay/#Intent;scheme=wallet;component=com.wallet/.Pay;S.browser_fallback_url=https%3A%2F%2Fapp.example%2Fpay;end";
        assertTrue(route(a, pay));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals("wallet://pay/", out.getDataString());
        assertNull(out.getComponent());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
        // A mailto link is handed to another app unchanged.
        route(a, "mailto:help@app.example");
        assertEquals("mailto:help@app.example", shadowOf(a).getNextStartedActivity().getDataString());

        WebView.WebViewTransport transport = a.webView.new WebViewTransport();
        // The popup's WebView is handed back through the transport inside the Message; true means
        // a window was created.
        assertTrue(a.chromeClient.onCreateWindow(a.webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 1, transport)));
        WebView popup = transport.getWebView();
        // The popup's first main-frame navigation is intercepted and, after the main looper runs,
        // loaded in the main WebView; the popup is then destroyed.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request(APP + "/promo", true)));
        ShadowLooper.idleMainLooper();
        assertEquals(APP + "/promo", loaded(a));
        assertTrue(shadowOf(popup).wasDestroyCalled());

        // Nothing installed handles it: the https fallback, else a toast.
        shadowOf(a.getApplication()).checkActivities(true);
        route(a, pay);
        // With no app for the wallet intent, its https browser_fallback_url loads in the WebView.
        assertEquals(APP + "/pay", loaded(a));
        // An http fallback is not followed and an explicit https link with no browser has nowhere
        // to go; both end in the no_app_for_link toast and /pay stays loaded.
        for (String url : new String[]{"intent://x/#Intent;scheme=s;S.browser_fallback_url=http%3A%2F%2Fapp.example;end", "https://news.example/b"}) {
            ShadowToast.reset();
            assertTrue(MainActivity.handleUrl(a, Uri.parse(url), true));
            assertEquals(a.getString(R.string.no_app_for_link), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(APP + "/pay", loaded(a));
    }

    @Test
    public void showsErrorScreensAndRecovers() {
        ActivityController<MainActivity> c = launch(new Intent());
        MainActivity a = c.get();
        WebViewClient client = a.navigationClient;
        // The progress bar appears when a page starts, follows onProgressChanged and hides when
        // the page finishes.
        client.onPageStarted(a.webView, HOME, null);
        a.chromeClient.onProgressChanged(a.webView, 60);
        assertEquals(VISIBLE, a.progressBar.getVisibility());
        assertEquals(60, a.progressBar.getProgress());
        client.onPageFinished(a.webView, HOME);
        assertEquals(GONE, a.progressBar.getVisibility());

        WebResourceError lookup = mock(WebResourceError.class);
        when(lookup.getErrorCode()).thenReturn(WebViewClient.ERROR_HOST_LOOKUP);
        // A host-lookup error on a subresource leaves the offline screen hidden.
        client.onReceivedError(a.webView, request(HOME + "/logo.png", false), lookup);
        assertEquals(GONE, a.offline.getVisibility());
        client.onReceivedError(a.webView, request(HOME, true), lookup);
        assertEquals(a.getString(R.string.offline_title), a.offlineTitle.getText().toString());
        // With a network up, a watch would report it at once and reload in a loop: none is made.
        ShadowConnectivityManager net = shadowOf(a.getSystemService(ConnectivityManager.class));
        assertTrue(net.getNetworkCallbacks().isEmpty());
        // With no active network the next main-frame error registers exactly one callback to wait
        // for one.
        net.setActiveNetworkInfo(null);
        client.onReceivedError(a.webView, request(HOME, true), lookup);
        java.util.Set<ConnectivityManager.NetworkCallback> watch = net.getNetworkCallbacks();
        assertEquals(1, watch.size());
        // The callback's work runs on the main looper: once idle, the screen hides, the callback
        // is unregistered and the page reloads once.
        watch.iterator().next().onAvailable(null);
        ShadowLooper.idleMainLooper();
        assertEquals(GONE, a.offline.getVisibility());
        assertTrue(watch.isEmpty());
        assertEquals(1, reloads(a));

        // A 404 is the server's own page, so no error screen appears.
        status(a, 404);
        assertEquals(GONE, a.offline.getVisibility());
        status(a, 503);
        assertEquals(a.getString(R.string.server_error_title), a.offlineTitle.getText().toString());
        // After a 5xx the app retries by itself: the reload count goes from 1 to 2 within 10 s.
        ShadowLooper.idleMainLooper(10, SECONDS);
        assertEquals(2, reloads(a));
        // While paused no automatic retry fires; the count goes from 2 to 3 only through the Retry
        // click below.
        c.pause();
        status(a, 521);
        ShadowLooper.idleMainLooper(10, SECONDS);
        assertEquals(VISIBLE, a.offline.getVisibility());
        c.resume();
        a.findViewById(R.id.offline_retry).performClick();
        assertEquals(GONE, a.offline.getVisibility());
        assertEquals(3, reloads(a));

        SslErrorHandler ssl = mock(SslErrorHandler.class);
        // Any SSL error is cancelled, never proceeded, and the err_page toast is shown.
        client.onReceivedSslError(a.webView, ssl, null);
        verify(ssl).cancel();
        assertEquals(a.getString(R.string.err_page), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A pull gesture: press at y 10, an overscroll clamped at the top, release dy lower; only that
     * sequence can trigger a refresh.
     */
    static void pull(PullToRefreshWebView w, float dy) {
        w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        w.onOverScrolled(0, 0, false, true);
        w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10 + dy, 0));
    }

    @Test
    public void pullingDownFromTheTopReloads() {
        MainActivity a = launch(new Intent()).get();
        // The threshold is inclusive: threshold - 1 does nothing, exactly threshold reloads.
        pull(a.webView, a.webView.threshold - 1);
        assertEquals(0, reloads(a));
        pull(a.webView, a.webView.threshold);
        assertEquals(1, reloads(a));
        assertTrue(a.refresh.isRefreshing());
        // The refresh spinner stays until the page finishes loading.
        a.navigationClient.onPageFinished(a.webView, HOME);
        assertFalse(a.refresh.isRefreshing());
        status(a, 502);
        // With the server error screen up, pulling does not reload.
        pull(a.webView, a.webView.threshold);
        assertEquals(1, reloads(a));
    }

    @Test
    public void rebuildsTheWebViewWhenItsRendererGoes() {
        MainActivity a = launch(new Intent()).get();
        PullToRefreshWebView first = a.webView;
        a.navigationClient.doUpdateVisitedHistory(first, HOME, false);
        a.navigationClient.doUpdateVisitedHistory(first, "https://news.example/", false);
        CustomViewCallback video = mock(CustomViewCallback.class);
        // A fullscreen video is showing when the renderer goes, so the rebuild must dismiss it.
        a.chromeClient.onShowCustomView(new View(a), video);
        RenderProcessGoneDetail crash = mock(RenderProcessGoneDetail.class);

        // Returning true tells the system the loss was handled, so the app process is not killed.
        assertTrue(a.navigationClient.onRenderProcessGone(first, crash));
        assertTrue(shadowOf(first).wasDestroyCalled());
        // The new WebView takes the old one's place in web_container.
        assertSame(a.findViewById(R.id.web_container), a.webView.getParent());
        // The rebuilt view loads HOME, not the third-party page visited after it.
        assertEquals(HOME, loaded(a));
        verify(video).onCustomViewHidden();

        // A second loss within 15 s shows the error screen instead.
        a.navigationClient.onRenderProcessGone(a.webView, crash);
        assertNull(loaded(a));
        assertEquals(VISIBLE, a.offline.getVisibility());
        a.findViewById(R.id.offline_retry).performClick();
        assertEquals(HOME, loaded(a));
    }

    @Test
    public void uploadsFullscreenVideoDownloadsAndBack() {
        MainActivity a = launch(new Intent()).get();
        FileChooserParams params = mock(FileChooserParams.class);
        when(params.createIntent()).thenReturn(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        when(params.getMode()).thenReturn(FileChooserParams.MODE_OPEN_MULTIPLE);
        ValueCallback<Uri[]> stale = mock(ValueCallback.class);
        // This first chooser is never answered; opening the next one answers it with null, checked
        // at the end.
        a.chromeClient.onShowFileChooser(a.webView, stale, params);
        shadowOf(a).getNextStartedActivityForResult();
        Uri one = Uri.parse("content://media/1"), two = Uri.parse("content://media/2");
        Intent several = new Intent();
        // Four outcomes in turn: two picked files in ClipData, one in getData, an OK with no
        // intent (the camera photo) and a cancel.
        several.setClipData(ClipData.newRawUri("", one));
        several.getClipData().addItem(new ClipData.Item(two));
        Intent[] results = {several, new Intent().setData(one), null, null};
        for (int i = 0; i < 4; i++) {
            ValueCallback<Uri[]> page = mock(ValueCallback.class);
            a.chromeClient.onShowFileChooser(a.webView, page, params);
            // Read before the result arrives: the camera intent offered in the chooser writes to
            // this URI.
            Uri capture = a.cameraImageUri;
            Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
            // MODE_OPEN_MULTIPLE sets EXTRA_ALLOW_MULTIPLE on the wrapped content intent.
            assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals(capture, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            for (int twice = 0; twice < 2; twice++) {
                // Each result is delivered twice; verifyNoMoreInteractions shows the page callback
                // takes exactly one value and the repeat is dropped.
                shadowOf(a).receiveResult(chooser, i < 3 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, results[i]);
            }
            Uri[][] expected = {{one, two}, {one}, {capture}, null};
            verify(page).onReceiveValue(i < 3 ? aryEq(expected[i]) : isNull());
            verifyNoMoreInteractions(page);
        }
        verify(stale).onReceiveValue(null);

        // A download is handed to another app as ACTION_VIEW of its URL.
        shadowOf(a.webView).getDownloadListener().onDownloadStart("https://cdn.example/r.pdf", "ua", "attachment", "application/pdf", 10);
        assertEquals("https://cdn.example/r.pdf", shadowOf(a).getNextStartedActivity().getDataString());

        View video = new View(a);
        CustomViewCallback hidden = mock(CustomViewCallback.class);
        a.chromeClient.onShowCustomView(video, hidden);
        // The custom view is added to the window's decor view, above the WebView.
        assertSame(a.getWindow().getDecorView(), video.getParent());
        shadowOf(a.webView).setCanGoBack(true);
        // Back first closes the fullscreen video and does not go back in history.
        a.onBackPressed();
        verify(hidden).onCustomViewHidden();
        assertNull(video.getParent());
        assertEquals(0, shadowOf(a.webView).getGoBackInvocations());
        a.onBackPressed();
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        shadowOf(a.webView).setCanGoBack(false);
        assertFalse(a.isFinishing());
        // With no history left, back finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /**
     * Checks that the last request was for POST_NOTIFICATIONS and that asked_notifications was
     * saved, answers it, and asserts the page's latest reply carries the permission state; it
     * returns the activity that answer started, or null.
     */
    Intent answer(MainActivity a, boolean grant, String permission) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        assertTrue(prefs.getBoolean("asked_notifications", false));
        if (grant) shadowOf(a.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        // Cleared so only an activity started by this answer is returned.
        shadowOf(a).clearNextStartedActivities();
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{grant ? 0 : -1});
        ShadowLooper.idleMainLooper();
        List<String> replies = SupportLibReflectionUtil.host(a.webView).replies;
        assertTrue(replies.get(replies.size() - 1).contains("\"permission\":\"" + permission + "\""));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void asksForNotificationsAndTellsThePage() throws Exception {
        // brand_slug gives the topic "zenbeno~all" and push_token is the token the server must
        // receive.
        prefs.edit().putString("brand_slug", "zenbeno").putString("push_token", "t1").commit();
        MainActivity a = launch(new Intent()).get();
        SupportLibReflectionUtil.Host page = SupportLibReflectionUtil.host(a.webView);
        FirebaseMessaging fcm = mock(FirebaseMessaging.class);
        // Within the block FirebaseMessaging.getInstance returns the mock, so topic calls can be
        // verified.
        try (MockedStatic<FirebaseMessaging> statics = mockStatic(FirebaseMessaging.class)) {
            statics.when(FirebaseMessaging::getInstance).thenReturn(fcm);
            String hello = "{\"type\":\"hello\",\"signedIn\":true}", ask = "{\"type\":\"requestPermission\"}";
            // Signed in, the page's hello asks once; refused, nothing more opens.
            page.post("QLApp", APP, true, hello);
            assertNull(answer(a, false, "denied"));
            ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
            page.post("QLApp", APP, true, hello);
            // A second hello asks nothing more: the last request is still the same object.
            assertSame(first, shadowOf(a).getLastRequestedPermission());
            // Asked by the user and refused for good: the settings screen.
            page.post("QLApp", APP, true, ask);
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, answer(a, false, "denied").getAction());
            verifyNoInteractions(fcm);

            // With a session cookie for APP, a grant subscribes to the brand topic and registers
            // token t1 with the server.
            CookieManager.getInstance().setCookie(APP, server.signIn("p1"));
            page.post("QLApp", APP, true, ask);
            answer(a, true, "granted");
            verify(fcm).subscribeToTopic("zenbeno~all");
            // Registration completes asynchronously, so the server's list is polled until it holds
            // one device.
            Host.await(() -> server.pushDevices.size() == 1);
            assertEquals("t1", server.pushDevices.get(0).getString("token"));
        }
    }
}
