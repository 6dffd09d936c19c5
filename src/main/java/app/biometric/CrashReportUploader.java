package app.biometric;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Uploads stored crash reports one at a time, oldest first.
 */
public final class CrashReportUploader extends t1.f_2 implements z1.p_2 {
    public Object value;
    public final Context context;

    public CrashReportUploader(Context context, r1.c_2 completion) {
        super(completion);
        this.context = context;
    }

    @Override
    public final Object d(Object scope, Object completion) {
        // Runs the body on a fresh instance and returns p1.h.c whatever the body produced.
        CrashReportUploader crashReportUploader = (CrashReportUploader) g(scope, (r1.c_2) completion);
        crashReportUploader.i(p1.h.c);
        return p1.h.c;
    }

    @Override
    public final r1.c_2 g(Object value, r1.c_2 continuation) {
        CrashReportUploader crashReportUploader = new CrashReportUploader(this.context, continuation);
        crashReportUploader.value = value;
        return crashReportUploader;
    }

    @Override
    public final Object i(Object result) {
        Q1.b_2.J(result);
        Context ctx = this.context;

        File[] array = new File(ctx.getFilesDir(), "crashes").listFiles();

        // listFiles gives null when the directory is missing or can't be listed, and then there is
        // nothing to send.
        if (array == null) return p1.h.c;

        File[] oldest = array;
        LastModifiedComparator lastModifiedComparator = new LastModifiedComparator();
        if (oldest.length != 0) {
            // The sort works on a copy. Empty and one-element arrays skip sorting.
            oldest = Arrays.copyOf(oldest, oldest.length);
            if (oldest.length > 1) {
                Arrays.sort(oldest, lastModifiedComparator);
            }
        }

        // Oldest first. Unreadable reports are dropped, a 2xx or 4xx reply removes the report,
        // any other reply stops the upload.
        for (File file : Arrays.asList(oldest)) {
            JSONObject json;
            try {
                InputStreamReader source = new InputStreamReader(new FileInputStream(file), H1.a_2.a);
                String text;
                try {
                    text = O0.b_2.w(source);
                } catch (Throwable t) {
                    // The reader is closed on both paths, and on failure the original error is
                    // rethrown.
                    v.c_2.i(source, t);
                    throw t;
                }
                v.c_2.i(source, null);
                json = new JSONObject(text);
            } catch (Throwable t) {
                // Any read or parse failure counts as unreadable, and the file is deleted below.
                json = null;
            }

            if (json == null) {
                file.delete();
            } else {
                HttpReply resp = ApiClient.request(ctx, "/auth/app-crash", "POST", json, null);
                int status = resp.status;
                if ((200 <= status && status < 300) || (400 <= status && status < 500)) {
                    file.delete();
                } else {
                    // Stopping here leaves this report and all newer ones on disk for a later run.
                    break;
                }
            }
        }

        return p1.h.c;
    }
}
