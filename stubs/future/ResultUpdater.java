package future;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import tasks.ResultFuture;

/** Stands for AbstractResolvableFuture's ATOMIC_HELPER (valueUpdater) and complete(). */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class ResultUpdater {
    public static final AtomicReferenceFieldUpdater<ResultFuture, Object> valueUpdater =
            AtomicReferenceFieldUpdater.newUpdater(ResultFuture.class, Object.class, "value");

    private ResultUpdater() {
    }

    public static void complete(ResultFuture future) {
        synchronized (future) {
            future.notifyAll();
        }
    }
}
