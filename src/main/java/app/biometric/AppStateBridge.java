/*
 * Builds a JSON snapshot of push availability and permission, the two topic switches, and
 * biometric availability and enrollment, then posts it to the page through the WebView's reply
 * proxy. Both posting paths do nothing until replyProxy is assigned, and both hand the send to
 * PostMessageTask on the WebView's own thread. Topic flags and the stored device-login credential
 * are read from the app's private shared preferences, so the snapshot reflects whatever those keys
 * hold at call time.
 */
package app.biometric;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;

import io.zenbeno.app.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

/** Sends the app's state (push, topics, biometric login) to the page shown in the WebView. */
public final class AppStateBridge {
    /**
     * Set from outside; while it is null, every post is skipped rather than queued.
     */
    public JavaScriptReplyProxy replyProxy;
    public final MainActivity activity;
    public final WebView webView;

    public AppStateBridge(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Posts on the WebView's thread. The message is dropped silently when no reply proxy is set. This
     * path tags its task with 1 and pushAppState uses 0.
     */
    public final void postToWebView(JSONObject json) {
        JavaScriptReplyProxy replyProxy = this.replyProxy;
        if (replyProxy == null) return;
        webView.post(new PostMessageTask(this, replyProxy, json, 1));
    }

    public final void pushAppState() {
        try {
            // Read once into a local so the null check and the queued task use the same proxy,
            // even if the field changes meanwhile.
            JavaScriptReplyProxy replyProxy = this.replyProxy;
            if (replyProxy == null) return;
            Context context = activity;
            // permission is "unsupported" when there is no push target, otherwise "granted" or
            // "denied" depending on whether notifications are enabled.
            JSONObject push = new JSONObject()
                    .put("available", TopicSubscriptions.hasPushTargets(context))
                    .put("permission", !TopicSubscriptions.hasPushTargets(context) ? "unsupported" :
                            NotificationHelper.isNotificationsEnabled(context) ? "granted" : "denied");
            // A topic with no stored key counts as on, since both lookups default to true.
            JSONObject topics = new JSONObject()
                    .put("results", context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE)
                            .getBoolean("topic_".concat("results"), true))
                    .put("promotions", context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE)
                            .getBoolean("topic_".concat("promotions"), true));
            JSONObject biometric = new JSONObject()
                    .put("available", DeviceLogin.isAvailable(context));
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE);
            // A blank string counts as missing, so an id of only spaces leaves enrolled false.
            String id = prefs.getString("device_login_id", null);
            String ciphertext = prefs.getString("device_login_ciphertext", null);
            String iv = prefs.getString("device_login_iv", null);
            // Enrolled only when all three stored credential parts are present
            biometric.put("enrolled",
                    (id != null && !StringsKt.isBlank(id) && ciphertext != null && !StringsKt.isBlank(ciphertext) && iv != null
                            && !StringsKt.isBlank(iv) ? new DeviceLoginKey(id, ciphertext, iv) : null) != null);
            JSONObject json = new JSONObject()
                    .put("type", "app")
                    .put("platform", "android")
                    .put("version", "1.0.4")
                    .put("push", push)
                    .put("topics", topics)
                    .put("biometric", biometric)
                    .put("social", true);
            webView.post(new PostMessageTask(this, replyProxy, json, 0));
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
