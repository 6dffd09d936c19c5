/*
 * Writes one crash report as a JSON file in the crashes folder under the app's files directory,
 * named by the current time in milliseconds. The summary, stack trace, platform and device strings
 * are each cut to a fixed length so a report stays small. Any exception while writing, including
 * IOException and JSONException, is rethrown unchecked to the caller.
 */
package app.biometric;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class CrashLogger {
    /**
     * A supervisor job on the IO dispatcher, so one failing child coroutine does not cancel the
     * others.
     */
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

    /** Writes a local crash report file; does nothing while 5 or more reports are stored. */
    public static void writeCrashReport(Context context, String kind, Throwable error, String message) {
        try {
            File dir = new File(context.getFilesDir(), "crashes");
            dir.mkdirs();
            File[] reports = dir.listFiles();
            // A directory that cannot be listed counts as empty, so writing is still attempted.
            if ((reports == null ? new File[0] : reports).length >= 5) return;
            String stack = null;
            if (error != null) {
                StringWriter sw = new StringWriter();
                error.printStackTrace(new PrintWriter(sw));
                String raw = sw.toString();
                stack = StringsKt.take(raw, 12000);
            }
            if (message == null) {
                String summary;

                if (error == null) summary = null;
                else summary = StringsKt.trim(error.getClass().getName() + ": " + (error.getMessage() == null ? "" : error.getMessage())).toString();

                message = summary == null ? kind : summary;
            }

            JSONObject json = new JSONObject()
                    .put("kind", kind)
                    .put("appVersion", "1.0.4")
                    .put("versionCode", 6)
                    .put("android", StringsKt.take(Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")", 40))
                    .put("device", StringsKt.take(StringsKt.trim(Build.MANUFACTURER + " " + Build.MODEL).toString(), 80))
                    .put("summary", StringsKt.take(message, 280))
                    .put("occurredAt", System.currentTimeMillis());
            // The stack key is left out entirely when no Throwable was given.
            if (stack != null) json.put("stack", stack);

            File out = new File(dir, System.currentTimeMillis() + ".json");
            String text = json.toString();
            FileOutputStream fileOutputStream = new FileOutputStream(out);
            try {
                fileOutputStream.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (Throwable t) {
                // closeFinally closes the stream and adds any close failure as suppressed on t
                // before t is rethrown.
                CloseableKt.closeFinally(fileOutputStream, t);
                throw t;
            }
            CloseableKt.closeFinally(fileOutputStream, null);
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
