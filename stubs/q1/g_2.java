package q1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stands for kotlin.collections.CollectionsKt.listOf(vararg). */
public final class g_2 {
    private g_2() {
    }

    public static <T> List<T> z(T[] elements) {
        return CollectionsKt.listOf(elements);
    }
}
