package platform;

import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;

/**
 * API 33 and up: routes the platform's back dispatcher to the activity's OnBackPressedDispatcher,
 * where MainActivity's back callback lives. The build kept only the call (an API-33 outline on the
 * activity); this is the one API-33 call the activity's back handling implies, since
 * androidx.activity 1.2 does not register with OnBackInvokedDispatcher itself. Without
 * android:enableOnBackInvokedCallback the platform ignores it and back arrives through onBackPressed.
 */
public final class Api33Helper {
    private Api33Helper() {
    }

    public static void apply(ComponentActivity activity) {
        activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                () -> activity.getOnBackPressedDispatcher().onBackPressed());
    }
}
