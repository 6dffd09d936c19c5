package future;

/** Stands for androidx.concurrent.futures.AbstractResolvableFuture.Failure. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
