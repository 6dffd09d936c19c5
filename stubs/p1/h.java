package p1;

/** Stands for kotlin.Unit: the one value a function with no result returns. */
public final class h {
    public static final h c = new h();

    private h() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
