/*
 * Uploads stored crash reports to the server one at a time, oldest first, and deletes each report
 * the server has settled. It reads the crashes directory that CrashLogger writes, sorts a copy by
 * last-modified time with LastModifiedComparator, then posts each parsed report as JSON. Uploading
 * stops at the first reply that is neither 2xx nor 4xx, so that report and all newer ones remain
 * for a later run.
 */
package app.biometric;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;

public final class CrashReportUploader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the scope argument given to create.
     */
    public Object value;
    public final Context context;

    public CrashReportUploader(Context context, Continuation completion) {
        super(2, completion);
        this.context = context;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs the body on a fresh instance and returns Unit.INSTANCE whatever the body produced.
        CrashReportUploader crashReportUploader = (CrashReportUploader) create(scope, (Continuation) completion);
        crashReportUploader.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        CrashReportUploader crashReportUploader = new CrashReportUploader(this.context, continuation);
        crashReportUploader.value = value;
        return crashReportUploader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Context ctx = this.context;

        File[] reports = new File(ctx.getFilesDir(), "crashes").listFiles();

        // A missing crashes directory, or one that cannot be listed, ends the run with nothing
        // sent.
        if (reports == null) return Unit.INSTANCE;

        File[] oldest = reports;
        LastModifiedComparator lastModifiedComparator = new LastModifiedComparator();
        if (oldest.length != 0) {
            // The sort works on a copy; arrays of zero or one file need no sort.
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
                InputStreamReader source = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
                String text;
                try {
                    text = TextStreamsKt.readText(source);
                } catch (Throwable t) {
                    CloseableKt.closeFinally(source, t);
                    throw t;
                }
                CloseableKt.closeFinally(source, null);
                json = new JSONObject(text);
            } catch (Throwable t) {
                // Any read or parse failure, including invalid JSON, marks the file for deletion
                // below.
                json = null;
            }

            if (json == null) {
                file.delete();
            } else {
                HttpReply resp = ApiClient.request(ctx, "/auth/app-crash", "POST", json, null);
                int status = resp.status;
                // Example: 201 and 422 both delete the file, while 503 or any 3xx status breaks
                // the loop and keeps it.
                if ((200 <= status && status < 300) || (400 <= status && status < 500)) {
                    file.delete();
                } else {
                    break;
                }
            }
        }

        return Unit.INSTANCE;
    }
}
