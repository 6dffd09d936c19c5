package io.zenbeno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.util.Base64;
import android.webkit.CookieManager;

import app.biometric.DeviceLogin;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import standin.AppServer;

/** Biometric device login as the page asks for it: enrol, login, confirm, disable, one flow at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBiometricSensor.class)
public class BiometricLoginTest {
    private static final Runnable OK = ShadowBiometricPrompt::authenticateCurrentSessionSuccessfully;
    private static final Runnable CANCEL = () -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Cancel");
    private static final String ID = "device_login_id";
    private AppServer server;
    private ActivityController<MainActivity> controller;
    private SupportLibReflectionUtil.Host host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start().install();
        Host.boot();
        signIn("p1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        host = SupportLibReflectionUtil.host(controller.get().webView);
        prefs = controller.get().getSharedPreferences("zenbeno", 0);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void signIn(String player) {
        CookieManager.getInstance().removeAllCookies(null);
        if (player != null) CookieManager.getInstance().setCookie(AppServer.APP_ORIGIN, server.signIn(player));
    }

    private void post(String type) {
        host.post("QLApp", AppServer.APP_ORIGIN, true, "{\"type\":\"" + type + "\"}");
    }

    /** Posts the message as the page does; user answers the prompt, or none may show when null. Returns the reply. */
    private JSONObject send(String type, Runnable user) throws Exception {
        host.replies.clear();
        ShadowBiometricPrompt.reset();
        post(type);
        if (user != null) {
            Host.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
            user.run();
        }
        Host.await(() -> reply(type) != null);
        if (user == null) assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        return new JSONObject(reply(type));
    }

    private String reply(String type) {
        synchronized (host.replies) {
            for (String r : host.replies) {
                if (r.contains("\"type\":\"" + type + "\"")) return r;
            }
        }
        return null;
    }

    private boolean enrolledState() throws Exception {
        return new JSONObject(reply("app")).getJSONObject("biometric").getBoolean("enrolled");
    }

    private void sensor(boolean present) {
        ((ShadowBiometricManager) Shadow.extract(controller.get().getSystemService(BiometricManager.class))).setCanAuthenticate(present);
    }

    private void awaitAllRevoked(int logins) {
        Host.await(() -> server.deviceLogins.size() == logins && server.deviceLogins.values().stream().allMatch(l -> l.revoked));
    }

    @Test
    public void enrollSealsTheSecretTheServerIssued() throws Exception {
        assertEquals("{\"type\":\"biometricEnroll\",\"ok\":true}", send("biometricEnroll", OK).toString());
        AppServer.DeviceLogin login = server.deviceLogins.get(prefs.getString(ID, null));
        assertEquals("p1", login.player);
        // AES-GCM: the secret's bytes and a 128-bit tag, under a 12-byte IV.
        assertEquals(login.secret.length() + 16, Base64.decode(prefs.getString("device_login_ciphertext", null), 0).length);
        assertEquals(12, Base64.decode(prefs.getString("device_login_iv", null), 0).length);
        assertTrue(enrolledState());
    }

    @Test
    public void loginSendsTheUnsealedSecretAndKeepsTheNewSession() throws Exception {
        send("biometricEnroll", OK);
        signIn(null);
        JSONObject login = send("biometricLogin", OK);
        assertTrue(login.getBoolean("ok"));
        assertEquals("p1", login.getJSONObject("response").getString("player"));
        String cookie = CookieManager.getInstance().getCookie(AppServer.APP_ORIGIN);
        assertEquals("p1", server.sessions.get(cookie.substring("player_session=".length())));
    }

    @Test
    public void confirmProvesTheStoredLoginToTheServer() throws Exception {
        send("biometricEnroll", OK);
        assertEquals("{\"type\":\"biometricConfirm\",\"ok\":true}", send("biometricConfirm", OK).toString());
    }

    @Test
    public void disableRevokesAndForgetsTheLoginAfterAPrompt() throws Exception {
        send("biometricEnroll", OK);
        assertEquals("{\"type\":\"biometricDisable\",\"ok\":true}", send("biometricDisable", OK).toString());
        assertNull(prefs.getString(ID, null));
        assertFalse(enrolledState());
        awaitAllRevoked(1);
    }

    @Test
    public void aPromptThatComesDueWhileStoppedShowsOnReturn() throws Exception {
        controller.pause().stop();
        post("biometricEnroll");
        Host.await(() -> server.deviceLogins.size() == 1);
        long until = System.currentTimeMillis() + 1000;
        Host.await(() -> System.currentTimeMillis() > until);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        controller.start().resume();
        Host.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        OK.run();
        Host.await(() -> reply("biometricEnroll") != null);
        assertTrue(new JSONObject(reply("biometricEnroll")).getBoolean("ok"));
    }

    @Test
    public void enrollFailsWithoutBiometricsSessionOrServerConsent() throws Exception {
        sensor(false);
        assertEquals("unavailable", send("biometricEnroll", null).getString("reason"));
        sensor(true);
        server.sessions.clear();
        assertEquals("failed", send("biometricEnroll", null).getString("reason"));
        signIn(null);
        assertEquals("failed", send("biometricEnroll", null).getString("reason"));
        assertTrue(server.deviceLogins.isEmpty());
        assertNull(reply("app"));
    }

    @Test
    public void enrollRevokesEveryLoginItDoesNotKeep() throws Exception {
        send("biometricEnroll", OK);
        // The earlier login is dropped for the new one, which the user then refuses.
        assertEquals("cancelled", send("biometricEnroll", CANCEL).getString("reason"));
        assertNull(DeviceLogin.getDeviceKey());
        assertNull(prefs.getString(ID, null));
        awaitAllRevoked(2);
    }

    @Test
    public void loginReportsRefusalsAndDropsLoginsThatNoLongerWork() throws Exception {
        send("biometricEnroll", OK);
        assertEquals("cancelled", send("biometricLogin", CANCEL).getString("reason"));
        server.blockedPlayers.add("p1");
        JSONObject refused = send("biometricLogin", OK);
        assertEquals("refused", refused.getString("reason"));
        assertEquals("This account is blocked.", refused.getString("message"));
        assertNotNull(prefs.getString(ID, null));

        server.deviceLogins.values().forEach(l -> l.revoked = true);
        assertEquals("invalid", send("biometricLogin", OK).getString("reason"));
        assertNull(prefs.getString(ID, null));
        assertFalse(enrolledState());

        send("biometricEnroll", OK);
        DeviceLogin.INSTANCE.deleteKey(); // as a new fingerprint does to the Keystore key
        assertEquals("invalid", send("biometricLogin", null).getString("reason"));
        assertNull(prefs.getString(ID, null));
    }

    @Test
    public void confirmNeedsASessionAndALoginOfThatPlayer() throws Exception {
        send("biometricEnroll", OK);
        signIn(null);
        assertEquals("failed", send("biometricConfirm", null).getString("reason"));
        signIn("p1");
        assertEquals("cancelled", send("biometricConfirm", CANCEL).getString("reason"));
        server.sessions.clear();
        assertEquals("failed", send("biometricConfirm", OK).getString("reason"));
        assertNotNull(prefs.getString(ID, null));

        signIn("p2");
        assertEquals("invalid", send("biometricConfirm", OK).getString("reason"));
        assertNull(prefs.getString(ID, null));
        assertFalse(enrolledState());
        assertEquals("invalid", send("biometricConfirm", null).getString("reason"));
    }

    @Test
    public void disableStopsOnlyForAPromptThatFailed() throws Exception {
        send("biometricEnroll", OK);
        assertEquals("cancelled", send("biometricDisable", CANCEL).getString("reason"));
        assertNotNull(prefs.getString(ID, null));
        // No fingerprint enrolled any more: the prompt cannot be passed, and need not be.
        assertTrue(send("biometricDisable", () -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(11, "None")).getBoolean("ok"));
        assertNull(prefs.getString(ID, null));

        send("biometricEnroll", OK);
        sensor(false);
        assertTrue(send("biometricDisable", null).getBoolean("ok"));
        assertNull(prefs.getString(ID, null));
        awaitAllRevoked(2);
    }

    @Test
    public void oneFlowAtATimeUntilItEnds() throws Exception {
        post("biometricEnroll");
        Host.await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        post("biometricLogin");
        Host.await(() -> true);
        assertTrue(host.replies.isEmpty());
        // Leaving the app ends the flow: its prompt is cancelled and its registration revoked.
        controller.pause().stop().destroy();
        Host.await(() -> ShadowBiometricPrompt.getCurrentPrompt() == null);
        awaitAllRevoked(1);
        host = SupportLibReflectionUtil.host(Robolectric.buildActivity(MainActivity.class).setup().get().webView);
        assertEquals("invalid", send("biometricLogin", null).getString("reason"));
    }
}
