package tasks;

/** Stands for androidx.concurrent.futures.AbstractResolvableFuture. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public class ResultFuture {
    public volatile Object value;
}
