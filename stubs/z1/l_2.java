package z1;

import kotlin.jvm.functions.Function1;

/** Stands for kotlin.jvm.functions.Function1: e is invoke. */
public interface l_2 extends Function1<Object, Object> {
    Object e(Object value);

    @Override
    default Object invoke(Object value) {
        return e(value);
    }
}
