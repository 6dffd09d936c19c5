package O0;

import java.io.Reader;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;

/** Stands for kotlin.collections.CollectionsKt.listOf(element) (r) and kotlin.io.TextStreamsKt.readText (w). */
public final class b_2 {
    private b_2() {
    }

    public static <T> List<T> r(T element) {
        return CollectionsKt.listOf(element);
    }

    public static String w(Reader reader) {
        return TextStreamsKt.readText(reader);
    }
}
