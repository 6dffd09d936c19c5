/*
 * Runnable that sends one JSON message, as its text, to a page through a WebView
 * JavaScriptReplyProxy, and gives up without a trace when that can't be done. Both kind values
 * follow the same steps.
 */
package app.biometric;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.internal.WebViewFeatureInternal;

import org.json.JSONObject;

public final class PostMessageTask implements Runnable {
    public final int kind;
    public final JavaScriptReplyProxy port;
    public final JSONObject message;

    public PostMessageTask(AppStateBridge bridge, JavaScriptReplyProxy replyPort, JSONObject message, int kind) {
        this.kind = kind;
        this.port = replyPort;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    // JSONObject.toString gives compact JSON text, which is what the page
                    // receives.
                    String text = this.message.toString();
                    // The proxy needs WebView message-listener support; without it this throws,
                    // and the catch below drops that along with any other exception, so the
                    // message is lost with no report.
                    if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                    }
                    this.port.postMessage(text);
                } catch (Throwable ignored) {
                }
                break;
            default:
                try {
                    String text = this.message.toString();
                    if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                    }
                    this.port.postMessage(text);
                } catch (Throwable ignored) {
                }
                break;
        }
    }
}
