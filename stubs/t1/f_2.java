package t1;

/**
 * Stands for kotlin.coroutines.jvm.internal.SuspendLambda, the base of the app's coroutine bodies:
 * g is create, i is invokeSuspend. The bodies never suspend, so i runs them to the end; the launch
 * aliases (I1.s_2.i) start them on a kotlinx scope.
 */
public abstract class f_2 implements r1.c_2 {
    public f_2(r1.c_2 completion) {
    }

    public abstract r1.c_2 g(Object value, r1.c_2 completion);

    public abstract Object i(Object result);
}
