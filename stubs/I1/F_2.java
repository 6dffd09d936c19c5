package I1;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/** Stands for kotlinx.coroutines.ExecutorCoroutineDispatcherImpl. */
// Used only by app.executors.ExecutorFactory, library code that R8 merged into the app; the app never calls it.
public final class F_2 {
    public final CoroutineDispatcher dispatcher;

    public F_2(Executor executor) {
        this.dispatcher = ExecutorsKt.from(executor);
    }
}
