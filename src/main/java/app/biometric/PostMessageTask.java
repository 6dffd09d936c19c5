package app.biometric;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.internal.WebViewFeatureInternal;

import org.json.JSONObject;

/**
 * Sends a JSON message through a reply port; both kinds do the same thing.
 */
public final class PostMessageTask implements Runnable {
    public final int kind;
    public final JavaScriptReplyProxy port;
    public final JSONObject message;

    public PostMessageTask(AppStateBridge appStateBridge, JavaScriptReplyProxy replyPort, JSONObject jSONObject, int i2) {
        this.kind = i2;
        this.port = replyPort;
        this.message = jSONObject;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                JavaScriptReplyProxy replyPort = this.port;
                JSONObject jSONObject = this.message;
                try {
                    String string = jSONObject.toString();
                    // Without the WebView feature the exception is thrown before posting. It is
                    // then swallowed along with any other failure, so the caller is never
                    // interrupted.
                    if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                    }
                    replyPort.postMessage(string);
                } catch (Throwable th) {
                }
                break;
            default:
                JavaScriptReplyProxy replyPort2 = this.port;
                JSONObject jSONObject2 = this.message;
                try {
                    String string2 = jSONObject2.toString();
                    if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                    }
                    replyPort2.postMessage(string2);
                } catch (Throwable th) {
                }
                break;
        }
    }
}
