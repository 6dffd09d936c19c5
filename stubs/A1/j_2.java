package A1;

/** Stands for kotlin.jvm.internal.Ref.BooleanRef: a is element. */
public final class j_2 {
    public boolean a;
}
