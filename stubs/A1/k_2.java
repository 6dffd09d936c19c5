package A1;

/** Stands for kotlin.jvm.internal.Ref.ObjectRef: a is element. */
public final class k_2 {
    public Object a;
}
