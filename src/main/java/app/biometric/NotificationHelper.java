/*
 * Lists the app's four notification channel ids and reports whether the app may show notifications
 * right now.
 */
package app.biometric;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class NotificationHelper {
    public static final List channels = CollectionsKt.listOf(new String[]{"wins", "results", "promotions", "general"});

    public static boolean isNotificationsEnabled(Context context) {
        // From API 33 the POST_NOTIFICATIONS runtime permission must be granted first; on older
        // versions only the app-wide notification switch is checked.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
