package p1;

/** Stands for kotlin.Result.Failure: the failed outcome of a runCatching block. */
public final class d_2 {
    public final Throwable exception;

    public d_2(Throwable exception) {
        this.exception = exception;
    }
}
