package app.biometric;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public abstract class CrashLogger {
    public static final M1.a_2 scope = I1.s_2.a(Q1.b_2.z(I1.s_2.b(), O1.d_2.c));

    /** Writes a local crash report file; does nothing while 5 or more reports are stored. */
    public static void writeCrashReport(Context context, String kind, Throwable error, String message) {
        try {
            File dir = new File(context.getFilesDir(), "crashes");
            dir.mkdirs();
            File[] arr = dir.listFiles();
            // When five or more reports are waiting, new crashes are dropped, not rotated in. A
            // null listing counts as zero files.
            if ((arr == null ? new File[0] : arr).length >= 5) return;
            String stack = null;
            if (error != null) {
                StringWriter sw = new StringWriter();
                error.printStackTrace(new PrintWriter(sw));
                String raw = sw.toString();
                stack = H1.c_2.M(raw, 12000);
            }
            // With no message, the summary is "ClassName: message" from the error. A null error
            // message gives "ClassName: ", and with no error at all the summary is kind.
            if (message == null) {
                String summary;

                if (error == null) summary = null;
                else summary = H1.c_2.N(error.getClass().getName() + ": " + (error.getMessage() == null ? "" : error.getMessage())).toString();

                message = summary == null ? kind : summary;
            }

            JSONObject json = new JSONObject()
                    .put("kind", kind)
                    .put("appVersion", "1.0.4")
                    .put("versionCode", 6)
                    .put("android", H1.c_2.M(Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")", 40))
                    .put("device", H1.c_2.M(H1.c_2.N(Build.MANUFACTURER + " " + Build.MODEL).toString(), 80))
                    .put("summary", H1.c_2.M(message, 280))
                    .put("occurredAt", System.currentTimeMillis());
            if (stack != null) json.put("stack", stack);

            // The name comes from the current time, but the uploader orders files by lastModified,
            // not by name.
            File out = new File(dir, System.currentTimeMillis() + ".json");
            String text = json.toString();
            FileOutputStream fileOutputStream = new FileOutputStream(out);
            try {
                D0.a_2.B(fileOutputStream, text, H1.a_2.a);
            } catch (Throwable t) {
                // The stream is closed on both paths.
                v.c_2.i(fileOutputStream, t);
                throw t;
            }
            v.c_2.i(fileOutputStream, null);
        } catch (Exception e) {
            // Every exception escapes unchecked. CrashHandler swallows it so that its delegation
            // still happens.
            throw rethrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
