package app.biometric;

import android.content.Context;

/** Writes a local crash report, then hands the exception to the previous handler. */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final Context context;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.defaultHandler = defaultHandler;
        this.context = context;
    }

    /**
     * The report is written on the crashing thread before delegating. With no previous handler,
     * the exception stops here after the report.
     */
    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        Context ctx = this.context;
        try {
            CrashLogger.writeCrashReport(ctx, "crash", e, null);
        } catch (Throwable ignored) {
            // the previous handler still runs
        }
        Thread.UncaughtExceptionHandler handler = this.defaultHandler;
        if (handler != null) {
            handler.uncaughtException(t, e);
        }
    }
}
