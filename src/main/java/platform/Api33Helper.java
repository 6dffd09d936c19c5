package platform;

import android.app.Activity;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;

/**
 * API 33 and up: routes the platform's back dispatcher to the activity's OnBackPressedDispatcher,
 * where MainActivity's back callback lives.
 */
public final class Api33Helper {
    private Api33Helper() {
    }

    public static void apply(ComponentActivity activity) {
        ((Activity) activity).getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                () -> activity.getOnBackPressedDispatcher().onBackPressed());
    }
}
