package I1;

import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Stands for kotlin.jvm.internal.FunctionReferenceImpl narrowed to a bound reference of arity 1
 * taking a JSONObject: e is invoke.
 */
public abstract class N_2 extends FunctionReferenceImpl {
    public N_2(int arity, Object receiver, Class<?> owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    public abstract Object e(Object json);
}
