package p1;

/** Stands for kotlin.Triple as the app uses it: an id, a string resource and a path. */
public final class g_2 {
    public final String a;
    public final Integer b;
    public final String c;

    public g_2(String a, Integer b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
