/*
 * Feeds PushService the RemoteMessages and tokens FCM would deliver, then checks the notifications
 * posted, the images fetched for them and the token handling. Images come from a local HTTPS
 * server whose self-signed certificate becomes trusted by swapping HttpsURLConnection's default
 * socket factory. tearDown puts that factory back and stops the server.
 * FirebaseMessaging.getInstance is mocked statically so topic subscriptions can be verified, and
 * AppServer records the device registrations that a new token triggers.
 */
package io.zenbeno.app;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.Bitmap;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.google.firebase.messaging.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.*;

import app.biometric.PushRegistrations;
import standin.AppServer;

/** What FCM hands PushService: messages, shown as notifications, and new tokens. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /**
     * The image size limit being probed is 2 MiB, with one response exactly at it and one a byte
     * over.
     */
    private static final int CAP = 2 * 1024 * 1024;
    /**
     * Static so the key pair is made only once, since keytool runs as a separate process.
     */
    private static SSLContext tls;
    private AppServer server;
    private MockedStatic<FirebaseMessaging> fcmStatic;
    private final FirebaseMessaging fcm = mock(FirebaseMessaging.class);
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private PushService service;
    private HttpsServer images;
    /**
     * The default factory from before any test changes it, put back in tearDown.
     */
    private final SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();

    @Before
    public void setUp() throws Exception {
        server = AppServer.start().install();
        Host.boot();
        fcmStatic = mockStatic(FirebaseMessaging.class);
        fcmStatic.when(FirebaseMessaging::getInstance).thenReturn(fcm);
        service = Robolectric.setupService(PushService.class);
    }

    @After
    public void tearDown() {
        fcmStatic.close();
        server.close();
        HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
        if (images != null) images.stop(0);
    }

    /** An https image host on 127.0.0.1 with a throwaway certificate the app's connections trust. */
    private String imageOrigin() throws Exception {
        if (tls == null) {
            File store = new File(Files.createTempDirectory("img").toFile(), "k.p12");
            assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                    "-dname", "CN=img", "-ext", "san=ip:127.0.0.1", "-keystore", store.getPath(), "-storepass", "secret").start().waitFor());
            KeyStore ks = KeyStore.getInstance(store, "secret".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
            kmf.init(ks, "secret".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            // The same store serves as both key and trust material, so the self-signed certificate
            // is trusted by every connection using this context.
            tmf.init(ks);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
        // Set before the service opens its image connection; it applies to every
        // HttpsURLConnection created afterwards in the JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A real 4x4 PNG padded with zero bytes to exactly CAP, so only the size and the way it is
        // served differ between paths.
        byte[] capped = Arrays.copyOf(png.toByteArray(), CAP);
        images = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.setHttpsConfigurator(new HttpsConfigurator(tls));
        images.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            // Every response carries Location, but only the 302 sent for /moved makes it a
            // redirect.
            x.getResponseHeaders().set("Location", "/capped");
            // /over comes chunked, without a length, one byte past the cap.
            x.sendResponseHeaders(path.equals("/moved") ? 302 : 200, path.equals("/over") ? 0 : CAP);
            x.getResponseBody().write(path.equals("/over") ? Arrays.copyOf(capped, CAP + 1) : capped);
            x.close();
        });
        images.start();
        return "https://127.0.0.1:" + images.getAddress().getPort();
    }

    private static RemoteMessage message(String... pairs) {
        Bundle b = new Bundle();
        // Each value pairs with the key before it; an odd count of arguments would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) b.putString(pairs[i], pairs[i + 1]);
        return new RemoteMessage(b);
    }

    @Test
    public void messageBecomesANotificationThatOpensItsPage() throws Exception {
        RemoteMessage msg = message("title", "Draw 7", "body", "You won", "channel", "wins", "tag", "draw-7",
                "url", "/lottery/results", "image", imageOrigin() + "/capped");
        // Without POST_NOTIFICATIONS granted, the message posts nothing.
        service.onMessageReceived(msg);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        service.onMessageReceived(msg);

        // The message's tag becomes the notification tag with id 0, so a later message with the
        // same tag replaces this one.
        Notification n = shadowOf(nm).getNotification("draw-7", 0);
        assertEquals("wins", n.getChannelId());
        assertEquals("Draw 7", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You won", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        assertEquals(Notification.CATEGORY_MESSAGE, n.category);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // The content intent loads the message's path on the app origin, with the channel and tag
        // added as ql_push and ql_push_tag.
        assertEquals("https://app.example/lottery/results?ql_push=wins&ql_push_tag=draw-7", shadowOf(opened.webView).getLastLoadedUrl());
    }

    @Test
    public void notificationRules() throws Exception {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // 'gcm.n.e' set to 1, with 'gcm.n.title' and 'gcm.n.body', carries FCM's own notification
        // fields. These win over the blank data title, and the body goes to big text. The
        // 'jackpots' channel ends up as 'general', with default priority.
        service.onMessageReceived(message("title", " ", "channel", "jackpots", "gcm.n.e", "1",
                "gcm.n.title", "From FCM", "gcm.n.body", "Shown body"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("From FCM", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shown body", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("general", n.getChannelId());
        assertEquals(Notification.PRIORITY_DEFAULT, n.priority);

        // One tag, one notification: each case replaces the last, and none shows its image.
        String origin = imageOrigin();
        // Too large with no length, a redirect, and plain http: each is refused as an image.
        for (String url : new String[]{origin + "/over", origin + "/moved", origin.replace("https", "http") + "/capped"}) {
            service.onMessageReceived(message("title", url, "channel", "promotions", "tag", "promo", "image", url));
            n = shadowOf(nm).getNotification("promo", 0);
            assertEquals(url, n.extras.getString(Notification.EXTRA_TITLE));
            assertNull(url, n.extras.getParcelable(Notification.EXTRA_PICTURE));
            assertEquals(Notification.CATEGORY_PROMO, n.category);
        }
        // The untagged first notification and the single 'promo' one.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void newTokenIsStoredSubscribedAndRegistered() throws Exception {
        CookieManager.getInstance().setCookie("https://app.example", server.signIn("p1"));
        SharedPreferences prefs = app.getSharedPreferences("zenbeno", 0);
        prefs.edit().putString("brand_slug", "Zen").apply();
        // The same token twice: only force and the cleared marker make the second call act.
        for (int i = 1; i <= 2; i++) {
            // Each call stores the token and registers it; the wait lasts until the server count
            // reaches i.
            service.onNewToken("tok-2");
            assertEquals("tok-2", prefs.getString("push_token", null));
            int n = i;
            Host.await(() -> server.pushDevices.size() == n && PushRegistrations.pendingToken.get() == null);
        }
        // The stored slug's base topic is subscribed again on every new token.
        verify(fcm, times(2)).subscribeToTopic("Zen~all");
        assertEquals("tok-2", server.pushDevices.get(0).getString("token"));
    }
}
