package H1;

import kotlin.text.StringsKt;

/** Stands for kotlin.text.StringsKt.equals(a, b, ignoreCase = true). */
public final class k_2 {
    private k_2() {
    }

    public static boolean G(String a, String b) {
        return StringsKt.equals(a, b, true);
    }
}
