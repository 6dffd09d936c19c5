package z1;

/** Stands for kotlin.jvm.functions.Function2 on the app's coroutine bodies: d is invoke. */
public interface p_2 {
    Object d(Object scope, Object completion);
}
