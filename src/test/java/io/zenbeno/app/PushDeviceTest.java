/*
 * Checks how the app registers its FCM token with the server for the signed-in player.
 * MainActivity's resume fetches the token through a shadowed FirebaseMessaging.getToken,
 * PushService.onNewToken supplies fresh ones, and PushRegistrations holds a pending token and
 * retry between them. The session comes from the WebView cookie, while the token and a
 * 'registered' marker come from the 'zenbeno' preferences. AppServer records each device it
 * accepts. Registration runs in the background, so tests wait with Host.await until pendingToken
 * is cleared or the server count is reached.
 */
package io.zenbeno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.webkit.CookieManager;

import app.biometric.PushRegistrations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.AppServer;

/** Push device registration: MainActivity.onResume and PushService.onNewToken through to /auth/push/device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeviceTest.Fcm.class)
public class PushDeviceTest {
    /** FCM's answer to the token request, which Play services would give. */
    @Implements(FirebaseMessaging.class)
    public static class Fcm {
        @Implementation
        protected Task<String> getToken() {
            // An already completed task, so the token is available without Play services.
            return Tasks.forResult("fcm-1");
        }
    }

    private AppServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start().install();
        Host.boot();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zenbeno", 0);
        // Reset so that a value left by an earlier test cannot be taken for this test's work.
        PushRegistrations.pendingToken.set(null);
        PushRegistrations.pendingRetry.set(null);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void fetchesTheTokenAndRegistersItForThePlayer() throws Exception {
        CookieManager.getInstance().setCookie("https://app.example", server.signIn("ann"));
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> server.pushDevices.size() == 1);
        assertEquals("fcm-1", server.pushDevices.get(0).getString("token"));
        // The player comes from the signed-in session cookie.
        assertEquals("ann", server.pushDevices.get(0).getString("player"));
        assertEquals("android", server.pushDevices.get(0).getString("platform"));
        assertEquals("fcm-1", prefs.getString("push_token", null));
    }

    @Test
    public void aTokenArrivingDuringARegistrationIsSentAfterItThenNotAgain() throws Exception {
        CookieManager.getInstance().setCookie("https://app.example", server.signIn("bob"));
        prefs.edit().putString("push_token", "old").apply();
        ActivityController<MainActivity> controller;
        // A download the stand-in cannot finish holds its only request thread: the first
        // registration stays in flight until the socket closes.
        server.publish(1, "1", "", new byte[32 << 20], 0);
        try (Socket hold = new Socket(InetAddress.getLoopbackAddress(), new URL(server.origin()).getPort())) {
            hold.getOutputStream().write("GET /app/zenbeno-1.apk?v=1 HTTP/1.1\r\nHost: x\r\n\r\n".getBytes());
            hold.getInputStream().read();
            // The resume starts registering 'old', which cannot finish while the thread is held,
            // and the new token arrives in the meantime.
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            Robolectric.setupService(PushService.class).onNewToken("new");
            // Nothing has reached the server yet; closing the socket at the end of the block frees
            // the thread.
            assertEquals(0, server.pushDevices.size());
        }
        // Both registrations land in order, old then new, and the pending token is cleared once
        // the queued one is sent.
        Host.await(() -> server.pushDevices.size() == 2 && PushRegistrations.pendingToken.get() == null);
        assertEquals("old", server.pushDevices.get(0).getString("token"));
        assertEquals("new", server.pushDevices.get(1).getString("token"));

        // The same token, session and day is registered once.
        controller.pause().resume();
        // No new pending token and no third registration.
        assertNull(PushRegistrations.pendingToken.get());
        assertEquals(2, server.pushDevices.size());
    }

    @Test
    public void aRefusedSessionClearsTheMarkerOtherFailuresKeepIt() throws Exception {
        // A session the server refuses; the preferences start with a token and an older marker.
        CookieManager.getInstance().setCookie("https://app.example", "player_session=expired");
        prefs.edit().putString("push_token", "t").putString("registered", "earlier").apply();
        AppServer gone = AppServer.start();
        String dead = gone.origin();
        gone.close();
        // The closed server's origin makes the first attempt fail at the network level.
        System.setProperty("zenbeno.api.origin", dead);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> PushRegistrations.pendingToken.get() == null);
        // A network failure leaves the marker as it was.
        assertEquals("earlier", prefs.getString("registered", null));

        server.install();
        controller.pause().resume();
        // With the server back, the refused session removes the marker and no device is recorded.
        Host.await(() -> !prefs.contains("registered"));
        assertEquals(0, server.pushDevices.size());
    }
}
