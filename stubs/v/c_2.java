package v;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;

/**
 * Stands for kotlin.io.CloseableKt.closeFinally (i), kotlin.collections.SetsKt.setOf (w) and
 * androidx.core.content.pm.ShortcutManagerCompat.setDynamicShortcuts (u).
 */
public final class c_2 {
    private c_2() {
    }

    public static void i(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static <T> Set<T> w(T[] elements) {
        return SetsKt.setOf(elements);
    }

    public static boolean u(Context context, List<ShortcutInfoCompat> shortcuts) {
        List<androidx.core.content.pm.ShortcutInfoCompat> built = new ArrayList<>();
        for (ShortcutInfoCompat s : shortcuts) {
            built.add(s.build());
        }
        return ShortcutManagerCompat.setDynamicShortcuts(context, built);
    }
}
