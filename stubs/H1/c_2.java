package H1;

import kotlin.text.StringsKt;

/** Stands for kotlin.text.StringsKt. */
public final class c_2 {
    private c_2() {
    }

    /** isBlank */
    public static boolean K(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** take */
    public static String M(String text, int count) {
        return StringsKt.take(text, count);
    }

    /** trim */
    public static CharSequence N(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** indexOf(String) */
    public static int I(CharSequence text, String other, int startIndex, boolean ignoreCase) {
        return StringsKt.indexOf(text, other, startIndex, ignoreCase);
    }

    /** indexOf(Char) from the start; mask is the default-argument mask. */
    public static int J(CharSequence text, char ch, boolean ignoreCase, int mask) {
        return StringsKt.indexOf(text, ch, 0, ignoreCase);
    }
}
