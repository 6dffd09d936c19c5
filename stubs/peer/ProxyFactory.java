package peer;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

import app.bridge.JsReplyPeer;

/** Stands for the Callable in JavaScriptReplyProxyImpl.forInvocationHandler (kind 2): makes the peer. */
public final class ProxyFactory implements Callable<Object> {
    public final int kind;
    public final Object target;

    public ProxyFactory(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object call() {
        return new JsReplyPeer((JsReplyProxyBoundaryInterface) target);
    }
}
