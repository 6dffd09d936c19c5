/*
 * Exercises crash reporting end to end. Uncaught exceptions and WebView renderer loss write JSON
 * files under filesDir/crashes, and starting MainActivity uploads them to AppServer. The tests
 * steer the upload in three ways: by file modification times, by pointing the 'zenbeno.api.origin'
 * system property at a closed port or at a path that 404s, and by waiting with Host.await. The
 * waits last until the directory empties or until CrashLogger's coroutine scope has no running
 * children. tearDown unwraps the process-wide handler so that each test starts from the same one.
 */
package io.zenbeno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import app.biometric.CrashHandler;
import app.biometric.CrashLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlinx.coroutines.JobKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;

/** Crash reports: written by the crash handler and the renderer-loss path, uploaded by CrashReportUploader. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportsTest {
    private AppServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start().install();
        Host.boot();
        // Only the path is built here; the directory itself is made by the app or by the tests
        // that call mkdirs.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crashes");
    }

    @After
    public void tearDown() {
        server.close();
        // App.onCreate put its CrashHandler in front of the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(((CrashHandler) Thread.getDefaultUncaughtExceptionHandler()).defaultHandler);
    }

    @Test
    public void crashIsStoredThenUploadedAtStart() throws Exception {
        Thread thread = new Thread(() -> {
            // Thrown on a fresh thread so that the default uncaught handler receives it instead of
            // JUnit; join ensures the file exists before the assertion.
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        // The report file name is digits followed by .json.
        assertTrue(dir.list()[0].matches("\\d+\\.json"));

        Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> dir.list().length == 0);
        assertEquals(1, server.crashReports.size());
        assertEquals("crash", server.crashReports.get(0).getString("kind"));
        // The summary is the throwable's toString, class name then message, and the stack names
        // this class because the throwing lambda is defined here.
        assertEquals("java.lang.IllegalStateException: boom", server.crashReports.get(0).getString("summary"));
        assertTrue(server.crashReports.get(0).getString("stack").contains("CrashReportsTest"));
    }

    @Test
    public void handlerKeepsFiveReportsAndAlwaysHandsOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // The lambda takes the previous handler's place, so handedOn counts every crash passed on.
        CrashHandler handler = new CrashHandler((t, e) -> handedOn.add(e), RuntimeEnvironment.getApplication());
        dir.mkdirs();
        // Five reports already present, all with an old modification time.
        for (int i = 0; i < 5; i++) report("" + i, "{}", 1000);
        handler.uncaughtException(Thread.currentThread(), new Error("sixth"));
        // A sixth crash still leaves five files on disk.
        assertEquals(5, dir.list().length);

        // A report that cannot be written still hands the crash on.
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
        // Replacing the directory with an empty regular file makes the report impossible to write.
        Files.write(dir.toPath(), new byte[0]);
        handler.uncaughtException(Thread.currentThread(), new Error("unwritable"));
        assertEquals(2, handedOn.size());
        // The handler does not replace the file that blocks it.
        assertTrue(dir.isFile());
    }

    @Test
    public void uploadGoesOldestFirstStopsOnFailureAndDropsRejected() throws Exception {
        dir.mkdirs();
        // Modification times, not names, set the upload order: 0, 9, 1, 5. Files 0 and 5 are not
        // valid JSON.
        report("0", "not json", 1000);
        report("9", "{\"kind\":\"a\"}", 2000);
        report("1", "{\"kind\":\"b\"}", 3000);
        report("5", "not json", 4000);
        // A server started and closed at once leaves an origin whose port refuses connections.
        AppServer gone = AppServer.start();
        String dead = gone.origin();
        gone.close();
        System.setProperty("zenbeno.api.origin", dead);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> !new File(dir, "0.json").exists());
        // Waits until the upload coroutine has finished, so the set of remaining files is final.
        Host.await(() -> !JobKt.getJob(CrashLogger.scope.getCoroutineContext()).getChildren().iterator().hasNext());
        // The unreachable server stops the upload at the oldest readable report.
        assertEquals(Set.of("9.json", "1.json", "5.json"), Set.of(dir.list()));

        server.install();
        WebView view = activity.webView;
        // Renderer loss writes a new report and starts another upload, which now reaches the
        // server.
        shadowOf(view).getWebViewClient().onRenderProcessGone(view, mock(RenderProcessGoneDetail.class));
        Host.await(() -> dir.list().length == 0);
        // The unreadable '5.json' is dropped without being sent, so three reports arrive in
        // modification-time order, the renderer report last.
        assertEquals(3, server.crashReports.size());
        assertEquals("a", server.crashReports.get(0).getString("kind"));
        assertEquals("b", server.crashReports.get(1).getString("kind"));
        assertEquals("renderer-gone", server.crashReports.get(2).getString("kind"));
        assertEquals("WebView renderer killed by the system (low memory)", server.crashReports.get(2).getString("summary"));
        assertFalse(server.crashReports.get(2).has("stack"));

        // A 4xx reply (every path 404s under this prefix) removes the report too.
        System.setProperty("zenbeno.api.origin", server.origin() + "/elsewhere");
        view = activity.webView;
        shadowOf(view).getWebViewClient().onRenderProcessGone(view, mock(RenderProcessGoneDetail.class));
        Host.await(() -> dir.list().length == 0);
        // The report was deleted even though the server recorded nothing new.
        assertEquals(3, server.crashReports.size());
    }

    private void report(String name, String text, long modified) throws Exception {
        // setLastModified comes after the write, since writing updates the time.
        File f = new File(dir, name + ".json");
        Files.write(f.toPath(), text.getBytes());
        f.setLastModified(modified);
    }
}
