package text;

import kotlin.text.StringsKt;

/** Stands for kotlin.text.StringsKt.trim. */
public final class Strings {
    private Strings() {
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
