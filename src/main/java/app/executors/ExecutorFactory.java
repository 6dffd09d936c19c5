package app.executors;

import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.annotations.concurrent.Blocking;
import com.google.firebase.annotations.concurrent.Lightweight;
import com.google.firebase.annotations.concurrent.UiThread;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;

import java.util.concurrent.Executor;

import kotlinx.coroutines.ExecutorsKt;

/**
 * Four shared instances. The index picks the qualifier under which the Executor is looked up, and
 * each call wraps it in a new ExecutorCoroutineDispatcher (ExecutorsKt.from).
 */
public final class ExecutorFactory implements ComponentFactory {
    public static final ExecutorFactory FIRST;
    public static final ExecutorFactory SECOND;
    public static final ExecutorFactory THIRD;
    public static final ExecutorFactory FOURTH;
    public final int index;

    public ExecutorFactory(int i) {
        this.index = i;
    }

    // Wraps the executor registered under the qualifier that belongs to this index.
    @Override
    public final Object create(ComponentContainer container) {
        switch (index) {
            case 0: {
                Qualified qualified = new Qualified(Background.class, Executor.class);
                Object obj = container.get(qualified);
                Executor executor = (Executor) obj;
                Object result = ExecutorsKt.from(executor);
                return result;
            }
            case 1: {
                // Index 1 maps to Lightweight and index 2 maps to Blocking, which is not alphabetical order.
                // Swapping these cases changes which executor SECOND and THIRD wrap.
                Qualified qualified = new Qualified(Lightweight.class, Executor.class);
                Object obj = container.get(qualified);
                Executor executor = (Executor) obj;
                Object result = ExecutorsKt.from(executor);
                return result;
            }
            case 2: {
                Qualified qualified = new Qualified(Blocking.class, Executor.class);
                Object obj = container.get(qualified);
                Executor executor = (Executor) obj;
                Object result = ExecutorsKt.from(executor);
                return result;
            }
            // Index 3, and any index outside 0 to 2, resolves through UiThread.
            default: {
                Qualified qualified = new Qualified(UiThread.class, Executor.class);
                Object obj = container.get(qualified);
                Executor executor = (Executor) obj;
                Object result = ExecutorsKt.from(executor);
                return result;
            }
        }
    }

    static {
        ExecutorFactory executorFactory = new ExecutorFactory(0);
        FIRST = executorFactory;
        ExecutorFactory executorFactory2 = new ExecutorFactory(1);
        SECOND = executorFactory2;
        ExecutorFactory executorFactory3 = new ExecutorFactory(2);
        THIRD = executorFactory3;
        ExecutorFactory executorFactory4 = new ExecutorFactory(3);
        FOURTH = executorFactory4;
    }
}
