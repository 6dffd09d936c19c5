package t1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Stands for kotlin.coroutines.jvm.internal.ContinuationImpl: i is invokeSuspend. */
public abstract class b_2 extends ContinuationImpl {
    @SuppressWarnings("unchecked")
    public b_2(r1.c_2 completion) {
        super((Continuation<Object>) completion);
    }

    public abstract Object i(Object result);

    @Override
    protected final Object invokeSuspend(Object result) {
        return i(result);
    }
}
