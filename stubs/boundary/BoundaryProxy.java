package boundary;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/**
 * Stands for org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil.castToSuppLibClass
 * (create, castTo), and for kotlin.ResultKt.createFailure (failure).
 */
public final class BoundaryProxy {
    private BoundaryProxy() {
    }

    public static <T> T create(Class<T> type, InvocationHandler handler) {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler);
    }

    public static <T> T castTo(Class<T> type, InvocationHandler handler) {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler);
    }

    public static Object failure(Throwable exception) {
        return Q1.b_2.g(exception);
    }
}
