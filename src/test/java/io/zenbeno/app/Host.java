package io.zenbeno.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.AndroidKeyStoreProvider;

/** What every run needs from the host: Firebase started as the manifest does, the device keystore, waiting. */
public final class Host {
    private Host() {
    }

    /** Starts Firebase through the manifest's FirebaseInitProvider and installs the keystore stand-in. */
    public static void boot() {
        try {
            // FileProvider keeps its roots per authority for the process; each test has its own data directory.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("io.zenbeno.app.firebaseinitprovider").close();
        AndroidKeyStoreProvider.install();
    }

    /** Runs the main looper until the condition holds (background work included), or fails after 30 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
