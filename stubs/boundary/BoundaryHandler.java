package boundary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

/** Stands for BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(delegate). */
public final class BoundaryHandler implements InvocationHandler {
    public final InvocationHandler handler;

    public BoundaryHandler(Object delegate) {
        this.handler = BoundaryInterfaceReflectionUtil.createInvocationHandlerFor(delegate);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return handler.invoke(proxy, method, args);
    }
}
