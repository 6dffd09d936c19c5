/*
 * Runs MainActivity's in-app update flow against the local AppServer: server.publish sets the
 * release the check finds, start() launches the activity whose check shows an offer dialog, and
 * button clicks drive the download and the installer. Dialogs, downloads and jobs finish
 * asynchronously, so tests poll with Host.await for a new showing dialog, a started activity or a
 * completed job before acting. UpdateChecker is also run directly through invokeSuspend with a
 * null continuation to read its result without a dialog: null when nothing is offered, otherwise a
 * Pair whose second item is the BiometricRequirement.
 */
package io.zenbeno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Arrays;

import app.biometric.BiometricRequirement;
import app.biometric.UpdateChecker;

import kotlinx.coroutines.Job;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;

/** In-app update: the check on resume, the offer, the download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * 50,000 bytes filled with 7 in setUp; the staged file's length is compared with it.
     */
    private static final byte[] APK = new byte[50_000];

    private AppServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start().install();
        Host.boot();
        Arrays.fill(APK, (byte) 7);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The same preferences file MainActivity keeps its update state in.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("zenbeno", 0);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Waits for a dialog other than previous that is showing, so passing the dialog just handled
     * skips it; null takes the first one.
     */
    private AlertDialog awaitDialog(Dialog previous) {
        Host.await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work the click posted, such as dismissing the dialog or starting the
        // job.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void allowInstalls(boolean allowed) {
        // Decides whether a finished download goes straight to the installer or first to the
        // unknown-sources settings dialog.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(allowed);
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndInstalled() {
        // Arguments are versionCode 7, versionName, release notes, APK bytes and minVersionCode 0,
        // which keeps the update optional.
        server.publish(7, "1.0.5", "Faster draws", APK, 0);
        start();
        allowInstalls(true);
        AlertDialog offer = awaitDialog(null);
        // An optional offer can be dismissed.
        assertTrue(shadowOf(offer).isCancelable());
        click(offer, DialogInterface.BUTTON_POSITIVE);
        // The download runs off the main thread, so the installer intent is polled for.
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is staged at cache/updates/zenbeno-7.apk and handed to the installer as a
        // FileProvider content URI.
        assertEquals("content://io.zenbeno.app.fileprovider/updates/zenbeno-7.apk", install.getData().toString());
        File apk = new File(activity.getCacheDir(), "updates/zenbeno-7.apk");
        assertEquals(APK.length, apk.length());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void laterHidesThatVersionForThreeDaysAndARequiredOneCannotBeDismissed() {
        server.publish(7, "1.0.5", "", APK, 0);
        start();
        AlertDialog offer = awaitDialog(null);
        click(offer, DialogInterface.BUTTON_NEGATIVE);
        // "Later" stores the dismissed versionCode, 7, asynchronously.
        Host.await(() -> prefs().getInt("dismissed_update", 0) == 7);

        UpdateChecker checker = new UpdateChecker(activity, null);
        // The same version inside its dismissal window gives null.
        assertNull(checker.invokeSuspend(kotlin.Unit.INSTANCE));
        // 3 × 86,400,000 ms is three days, so the window has run out and version 7 is offered
        // again as OPTIONAL.
        prefs().edit().putLong("dismissed_update_at", System.currentTimeMillis() - 3 * 86_400_000L).commit();
        assertSame(BiometricRequirement.OPTIONAL, ((kotlin.Pair<?, ?>) checker.invokeSuspend(kotlin.Unit.INSTANCE)).getSecond());
        prefs().edit().putLong("dismissed_update_at", System.currentTimeMillis()).commit();
        server.publish(8, "1.0.6", "", APK, 0);
        // A fresh dismissal hides only version 7; the newly published 8 is still offered.
        assertSame(BiometricRequirement.OPTIONAL, ((kotlin.Pair<?, ?>) checker.invokeSuspend(kotlin.Unit.INSTANCE)).getSecond());

        // Below minVersionCode the update is required, dismissed or not, and only "Update" is offered.
        server.publish(8, "1.0.6", "", APK, 7);
        // Zeroing last_update_check lets the next resume run a check.
        prefs().edit().putLong("last_update_check", 0).commit();
        controller.pause().resume();
        AlertDialog required = awaitDialog(offer);
        // A required update can't be cancelled and shows no "Later" button.
        assertFalse(shadowOf(required).isCancelable());
        assertFalse(required.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void nothingIsOfferedForAnOffOriginApkAMalformedManifestOrAFailedReply() throws Exception {
        start();
        UpdateChecker checker = new UpdateChecker(activity, null);
        // With nothing published the check offers nothing.
        assertNull(checker.invokeSuspend(kotlin.Unit.INSTANCE));
        server.publish(7, "1.0.5", "", APK, 0);
        // An apkUrl off the API origin is refused.
        server.release().put("apkUrl", "https://elsewhere.example/zenbeno-7.apk");
        assertNull(checker.invokeSuspend(kotlin.Unit.INSTANCE));
        server.publish(7, "1.0.5", "", APK, 0);
        // A release without versionCode is refused.
        server.release().remove("versionCode");
        assertNull(checker.invokeSuspend(kotlin.Unit.INSTANCE));
        // The check time is saved even when nothing comes of it.
        assertTrue(prefs().getLong("last_update_check", 0) > 0);
    }

    /** A bad APK, then a server that takes the connection and never answers: each fails, none hangs. */
    @Test
    public void aBadDownloadOffersRetryAndContinueAnyway() throws Exception {
        server.publish(7, "1.0.5", "", APK, 0);
        // A sha256 that does not match the published APK, so the download fails verification.
        server.release().put("sha256", "00000000000000000000000000000000000000000000000000000000000000ff");
        start();
        allowInstalls(true);
        AlertDialog offer = awaitDialog(null);
        click(offer, DialogInterface.BUTTON_POSITIVE);
        // The job is captured to wait for it and to tell it apart from the retry's job.
        Job first = activity.updaterJob;
        Host.await(() -> first.isCompleted());
        AlertDialog failed = awaitDialog(offer);
        // A file that failed verification is deleted.
        assertFalse(new File(activity.getCacheDir(), "updates/zenbeno-7.apk").exists());

        // A loopback socket with backlog 1 that never accepts or answers; the system property
        // points the updater there, so the retry must fail by timeout, not hang.
        java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        System.setProperty("zenbeno.api.origin", "http://127.0.0.1:" + silent.getLocalPort());
        click(failed, DialogInterface.BUTTON_POSITIVE);
        // Retry starts a new job rather than reusing the finished one.
        assertNotSame(first, activity.updaterJob);
        Job retry = activity.updaterJob;
        Host.await(() -> retry.isCompleted());
        AlertDialog failedAgain = awaitDialog(failed);
        silent.close();
        // The neutral button opens the APK's URL on the API origin, with its versionCode as v, in
        // another app.
        click(failedAgain, DialogInterface.BUTTON_NEUTRAL);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://app.example/app/zenbeno-7.apk?v=7", opened.getDataString());
        // Only that one activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutInstallPermissionTheApkWaitsForTheNextResume() {
        server.publish(7, "1.0.5", "", APK, 0);
        start();
        allowInstalls(false);
        click(awaitDialog(null), DialogInterface.BUTTON_POSITIVE);
        // With installs not allowed, the finished download waits in pendingInstall and a dialog
        // leading to settings is shown.
        Host.await(() -> activity.updater.pendingInstall != null);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        click(settings, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The settings screen is opened for this app's package.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", open.getAction());
        assertEquals("package:io.zenbeno.app", open.getDataString());

        controller.pause().resume();
        // Still not allowed: resuming starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        allowInstalls(true);
        controller.pause().resume();
        // Allowed now: the next resume starts the installer for the waiting APK.
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        controller.pause().resume();
        // The waiting APK is cleared once handed over, so later resumes don't start it again.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startDeletesStagedFilesThatAreNotANewerApk() throws Exception {
        File updates = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "updates");
        updates.mkdirs();
        // zenbeno-6 is not newer than the app, notes.txt is not an APK, and 99999999999 is beyond
        // int range; only zenbeno-7 survives start().
        for (String name : new String[]{"zenbeno-6.apk", "zenbeno-7.apk", "notes.txt", "zenbeno-99999999999.apk"}) {
            assertTrue(new File(updates, name).createNewFile());
        }
        start();
        assertEquals(Arrays.asList("zenbeno-7.apk"), Arrays.asList(updates.list()));
    }
}
