package collections;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** Stands for kotlin.collections.ArraysKt.joinToString(bytes, separator = "", transform). */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    @SuppressWarnings("unchecked")
    public static String joinToString(byte[] bytes, Function1<?, ?> transform) {
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", (Function1<Byte, CharSequence>) transform);
    }
}
