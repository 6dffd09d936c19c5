package app.bridge;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

/** Stands for androidx.webkit.internal.JavaScriptReplyProxyImpl, the peer of a reply proxy. */
public final class JsReplyPeer extends e0.f_2 {
    public JsReplyPeer(JsReplyProxyBoundaryInterface boundary) {
        super(boundary);
    }
}
