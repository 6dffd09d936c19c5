/*
 * Drives MainActivity's page bridge end to end. Each test posts JSON messages as the page would,
 * through the host taken from the activity's WebView, then runs the main looper. It then checks
 * the replies, the "zenbeno" preferences, the permission prompts, the intents started and the
 * calls on a mocked FirebaseMessaging. AppServer takes the app's network calls and records push
 * devices and device signals, so results produced in the background are awaited through
 * Host.await. setUp boots Firebase and mocks FirebaseMessaging.getInstance before the activity is
 * built, so every FCM call the activity makes lands on the mock.
 */
package io.zenbeno.app;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.CookieManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.MessageDigest;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.*;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import standin.AppServer;

/** The page's "QLApp" messages, posted through what MainActivity registered, and the topics they set. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private AppServer server;
    private MockedStatic<FirebaseMessaging> fcmStatic;
    private final FirebaseMessaging fcm = mock(FirebaseMessaging.class);
    private MainActivity activity;
    private SupportLibReflectionUtil.Host page;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start().install();
        Host.boot();
        // The static mock stays bound to this thread until tearDown closes it; left open, the next
        // test's mockStatic on the same class would fail.
        fcmStatic = mockStatic(FirebaseMessaging.class);
        fcmStatic.when(FirebaseMessaging::getInstance).thenReturn(fcm);
        // setup() runs create, start and resume, so whatever the activity registers on its WebView
        // is in place before page is taken from it.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        page = SupportLibReflectionUtil.host(activity.webView);
        prefs = activity.getSharedPreferences("zenbeno", 0);
    }

    @After
    public void tearDown() {
        fcmStatic.close();
        server.close();
    }

    /** Posts as the app's page; ' stands for ". */
    private void post(String json) {
        // The host returns false for a message it rejects, as it does for a foreign origin in
        // strayMessagesAreIgnored. Idling the main looper lets the work the handler posted, and
        // any reply, finish before the caller asserts.
        assertTrue(page.post("QLApp", "https://app.example", true, json.replace('\'', '"')));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last reply, " written as '. */
    private String reply() {
        // Throws IndexOutOfBoundsException when no reply exists yet, so call it only after a
        // message that answers.
        return page.replies.get(page.replies.size() - 1).replace('"', '\'');
    }

    private ShadowActivity.PermissionsRequest asked() {
        // Null until the activity has requested a permission; tests compare the returned object by
        // identity to prove that no second prompt was made.
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void pageMessagesAreAnswered() throws Exception {
        post("{'type':'state'}");
        // Before any choice is stored, both topics read true; with nothing granted yet, the push
        // permission reads denied.
        assertEquals("{'type':'app','platform':'android','version':'1.0.4','push':{'available':true,'permission':'denied'},"
                + "'topics':{'results':true,'promotions':true},'biometric':{'available':true,'enrolled':false},'social':true}", reply());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        CookieManager.getInstance().setCookie("https://app.example", server.signIn("p1"));
        prefs.edit().putString("push_token", "tok-1").apply();
        // The slug is trimmed before it is stored, and the topic name drops its space and
        // punctuation: '  Zen Be! ' is stored as 'Zen Be!' and subscribes 'ZenBe~all'. Being
        // signed in, with an Android ID and a stored push token, leads to three results: the
        // notification prompt, a device signal tying 'app-device:a1b2c3d4' to player p1, and a
        // push registration carrying 'tok-1'.
        post("{'type':'hello','brandSlug':'  Zen Be! ','signedIn':true}");
        assertEquals("Zen Be!", prefs.getString("brand_slug", null));
        verify(fcm).subscribeToTopic("ZenBe~all");
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked().requestedPermissions[0]);
        // Registration and the device signal finish off the main thread, so this polls until both
        // the server and the 'device_signal' preference show them.
        Host.await(() -> server.pushDevices.size() == 1 && prefs.contains("device_signal"));
        assertEquals("p1", server.deviceSignals.get("app-device:a1b2c3d4"));
        assertEquals("tok-1", server.pushDevices.get(0).getString("token"));

        // The notification prompt is made once.
        Object asked = asked();
        int replies = page.replies.size();
        post("{'type':'hello','brandSlug':'Zen Be!','signedIn':true}");
        assertSame(asked, asked());
        post("{'type':'deviceCheck'}");
        // The second hello and the deviceCheck each add one reply; deviceCheck answers only after
        // its server lookup, so the count is awaited before the reply is read.
        Host.await(() -> page.replies.size() == replies + 2);
        assertEquals("{'type':'deviceCheck','known':true}", reply());
    }

    @Test
    public void socialSignInAndPermissionLeaveThePage() throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        // Robolectric resolves no browser by default. This registers one for http views and gives
        // it a Custom Tabs service, so socialSignIn has a package to open.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        ComponentName tabs = new ComponentName("org.browser", "Tabs");
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));

        post("{'type':'socialSignIn','provider':'google','next':'/cashier'}");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.browser", tab.getPackage());
        String verifier = prefs.getString("handoff_verifier", "");
        // The challenge is recomputed from the stored verifier as a Base64 SHA-256 digest, with
        // the same encoding flags the app's URL has to match; next is URL-encoded, '/' becoming
        // %2F.
        String challenge = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes()), 11);
        assertEquals("https://app.example/auth/app/start?provider=google&challenge=" + challenge
                + "&pkg=io.zenbeno.app&next=%2Fcashier", tab.getDataString());

        post("{'type':'socialSignIn','provider':'facebook'}");
        // The facebook message starts nothing and leaves the verifier as it was, so it does not
        // overwrite the one from the google sign-in.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(verifier, prefs.getString("handoff_verifier", null));

        // requestPermission asks; a refusal opens the notification settings.
        post("{'type':'requestPermission'}");
        // Counted after the request, so the single extra reply below comes from the refusal.
        int replies = page.replies.size();
        // Robolectric does not answer prompts itself; the result is fed back with the request code
        // the activity used.
        activity.onRequestPermissionsResult(asked().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(replies + 1, page.replies.size());
    }

    @Test
    public void strayMessagesAreIgnored() throws Exception {
        prefs.edit().putString("brand_slug", "Zen").apply();
        String state = "{\"type\":\"state\"}";
        // A foreign origin is refused outright, while a post with the third argument false is
        // accepted yet draws no reply; the empty-replies check below covers both.
        assertFalse(page.post("QLApp", "https://evil.example", true, state));
        assertTrue(page.post("QLApp", "https://app.example", false, state));
        // Malformed JSON (the closing brace is missing) and an unknown type are both dropped
        // without a reply.
        post("{'type':'state'");
        post("{'type':'launch'}");
        assertTrue(page.replies.isEmpty());

        // A blank slug keeps the stored one; signed out, nothing is registered or asked for.
        post("{'type':'hello','brandSlug':'  '}");
        assertEquals("Zen", prefs.getString("brand_slug", null));
        assertNull(asked());
        assertEquals(1, page.replies.size());
        // Robolectric's device has no Android ID: deviceCheck answers false at once.
        post("{'type':'deviceCheck'}");
        assertEquals("{'type':'deviceCheck','known':false}", reply());
        // A blank slug touches no topic even with a slug stored, so no message in this test
        // reached FCM.
        verifyNoInteractions(fcm);
    }

    @Test
    public void topicsFollowThePagesChoices() throws Exception {
        // Only boolean values count: 'no' for promotions is ignored and nothing is stored for it.
        // No slug is stored yet, so FCM is not touched.
        post("{'type':'topics','results':false,'promotions':'no'}");
        assertFalse(prefs.getBoolean("topic_results", true));
        assertFalse(prefs.contains("topic_promotions"));
        assertTrue(reply().contains("'topics':{'results':false,"));
        verifyNoInteractions(fcm);

        post("{'type':'hello','brandSlug':'Zen Be'}");
        // The first hello with a slug applies the stored choices: the base topic is subscribed
        // and, with results off, the results topic is unsubscribed.
        verify(fcm).subscribeToTopic("ZenBe~all");
        verify(fcm).unsubscribeFromTopic("ZenBe~results");
        post("{'type':'hello','brandSlug':'Zen Be'}");
        post("{'type':'topics'}");
        // Still one call: repeating the same hello and sending an empty topics message subscribe
        // nothing again.
        verify(fcm).subscribeToTopic("ZenBe~all");

        post("{'type':'topics','results':true,'promotions':false}");
        // A real change applies the whole set again, so the base topic is subscribed a second
        // time.
        verify(fcm, times(2)).subscribeToTopic("ZenBe~all");
        verify(fcm).subscribeToTopic("ZenBe~results");
        verify(fcm).unsubscribeFromTopic("ZenBe~promotions");
        assertTrue(reply().contains("'topics':{'results':true,'promotions':false}"));

        // No push target (no Firebase app): topics left alone, push unsupported.
        FirebaseApp.getInstance().delete();
        // Earlier calls are cleared so that the check below sees only what happens once the
        // Firebase app is gone.
        clearInvocations(fcm);
        post("{'type':'topics','results':false}");
        verifyNoInteractions(fcm);
        assertTrue(reply().contains("'push':{'available':false,'permission':'unsupported'}"));
    }
}
