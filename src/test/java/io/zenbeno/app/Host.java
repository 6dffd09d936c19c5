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
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("io.zenbeno.app.firebaseinitprovider").close();
        AndroidKeyStoreProvider.install();
    }

    /** Runs the main looper until the condition holds (background work included), or fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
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
