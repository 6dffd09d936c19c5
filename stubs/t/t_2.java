package t;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Stands for androidx.core.app.NotificationManagerCompat: a is the manager it asks. */
public final class t_2 {
    public final NotificationManagerCompat a;

    public t_2(Context context) {
        this.a = NotificationManagerCompat.from(context);
    }
}
