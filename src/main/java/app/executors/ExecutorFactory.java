package app.executors;

import I1.F_2;

import Q0.a_2;
import Q0.b_2;
import Q0.c_2;
import Q0.d_2;

import R0.e;
import R0.s_2;
import R0.u_2;

import java.util.concurrent.Executor;

/**
 * Four shared instances. The index picks the qualifier under which the Executor is looked up, and
 * each call wraps it in a new F_2.
 */
public final class ExecutorFactory implements e {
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
    public final Object e(u_2 container) {
        switch (index) {
            case 0: {
                s_2 qualified = new s_2(a_2.class, Executor.class);
                Object obj = container.e(qualified);
                Executor executor = (Executor) obj;
                Object result = new F_2(executor);
                return result;
            }
            case 1: {
                // Index 1 maps to c_2 and index 2 maps to b_2, which is not alphabetical order.
                // Swapping these cases changes which executor SECOND and THIRD wrap.
                s_2 qualified = new s_2(c_2.class, Executor.class);
                Object obj = container.e(qualified);
                Executor executor = (Executor) obj;
                Object result = new F_2(executor);
                return result;
            }
            case 2: {
                s_2 qualified = new s_2(b_2.class, Executor.class);
                Object obj = container.e(qualified);
                Executor executor = (Executor) obj;
                Object result = new F_2(executor);
                return result;
            }
            // Index 3, and any index outside 0 to 2, resolves through d_2.
            default: {
                s_2 qualified = new s_2(d_2.class, Executor.class);
                Object obj = container.e(qualified);
                Executor executor = (Executor) obj;
                Object result = new F_2(executor);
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
