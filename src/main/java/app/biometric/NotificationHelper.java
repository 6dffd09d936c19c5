package app.biometric;

import android.content.Context;
import android.os.Build;

import java.util.List;

public abstract class NotificationHelper {
    public static final List topics = q1.g_2.z(new String[]{"wins", "results", "promotions", "general"});

    public static boolean isNotificationsEnabled(Context context) {
        // From API 33 notifications need a runtime permission; without it they count as off
        // whatever the app settings say.
        if (Build.VERSION.SDK_INT >= 33 && u.b_2.a(context, "android.permission.POST_NOTIFICATIONS") != 0) {
            return false;
        }
        return new t.t_2(context).a.areNotificationsEnabled();
    }
}
