package e0;

import androidx.webkit.JavaScriptReplyProxy;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

/** Stands for androidx.webkit.internal.JavaScriptReplyProxyImpl: a is its boundary interface. */
public class f_2 extends JavaScriptReplyProxy {
    public final JsReplyProxyBoundaryInterface a;

    public f_2(JsReplyProxyBoundaryInterface boundary) {
        this.a = boundary;
    }

    @Override
    public void postMessage(String message) {
        a.postMessage(message);
    }

    @Override
    public void postMessage(byte[] arrayBuffer) {
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
