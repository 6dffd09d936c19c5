package text;

import java.nio.charset.Charset;

/** Stands for kotlin.text.Charsets: a is UTF_8, b is US_ASCII. */
public final class Charsets {
    public static final Charset a = kotlin.text.Charsets.UTF_8;
    public static final Charset b = kotlin.text.Charsets.US_ASCII;

    private Charsets() {
    }
}
