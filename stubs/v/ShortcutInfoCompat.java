package v;

import android.content.Context;
import android.content.Intent;

import androidx.core.graphics.drawable.IconCompat;

/**
 * Stands for androidx.core.content.pm.ShortcutInfoCompat, whose fields the app fills one by one:
 * a context, b id, c intents, d label, e icon, f rank. build() makes the real one.
 */
public final class ShortcutInfoCompat {
    public Context a;
    public String b;
    public Intent[] c;
    public CharSequence d;
    public IconCompat e;
    public int f;

    public androidx.core.content.pm.ShortcutInfoCompat build() {
        return new androidx.core.content.pm.ShortcutInfoCompat.Builder(a, b)
                .setShortLabel(d).setIcon(e).setRank(f).setIntents(c).build();
    }
}
