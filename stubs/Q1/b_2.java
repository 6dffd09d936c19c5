package Q1;

import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;

/** Stands for kotlin.ResultKt (J: throwOnFailure, g: a runCatching failure) and CoroutineContext.plus (z). */
public final class b_2 {
    private b_2() {
    }

    public static void J(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static Object g(Throwable exception) {
        return new p1.d_2(exception);
    }

    public static CoroutineContext z(CoroutineContext context, CoroutineContext other) {
        return context.plus(other);
    }
}
