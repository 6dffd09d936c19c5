package I1;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Stands for kotlinx.coroutines.CancellableContinuationImpl: h is resumeWith, and g reads its state,
 * which is a V_2 (not completed) while the continuation is active.
 */
public final class e {
    public static final V_2 g = new V_2();

    public final CancellableContinuation<Object> continuation;

    @SuppressWarnings("unchecked")
    public e(CancellableContinuation<?> continuation) {
        this.continuation = (CancellableContinuation<Object>) continuation;
    }

    public void h(Object value) {
        continuation.resumeWith(value);
    }
}
