package Q1;

/** Stands for kotlin.ResultKt.createFailure, the catch of a runCatching block. */
public final class BoundaryProxy {
    private BoundaryProxy() {
    }

    public static Object g(Throwable exception) {
        return b_2.g(exception);
    }
}
