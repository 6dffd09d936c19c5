package p1;

/** Stands for kotlin.Pair: a first value (a) and a second value (b). */
public final class c_2 {
    public final Object a;
    public final Object b;

    public c_2(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
