/*
 * Kotlin one-argument callback whose behaviour depends on kind, and which always returns Unit.
 * With kind 0 it takes a Boolean and posts a deviceCheck message carrying it through the
 * AppStateBridge held in payload.
 */
package app.biometric;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class JsonMessageFunction implements Function1<Object, Object> {
    public final int kind;
    public final Object payload;

    public JsonMessageFunction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object argument) {
        try {
            switch (this.kind) {
                case 0:
                    // Unboxing throws a NullPointerException on null and a ClassCastException on
                    // any argument that is not a Boolean.
                    boolean known = (Boolean) argument;
                    JSONObject message = new JSONObject().put("type", "deviceCheck").put("known", known);
                    ((AppStateBridge) this.payload).postToWebView(message);
                    break;
                // Any other kind expects a JSONObject argument and writes the payload into it
                // under "body" in place, replacing any existing entry.
                default:
                    ((JSONObject) argument).put("body", (JSONObject) this.payload);
                    break;
            }
            return Unit.INSTANCE;
        } catch (JSONException e) {
            // The JSONException reaches the caller unwrapped even though invoke declares none.
            throw rethrowUnchecked(e);
        }
    }

    // rethrows the checked exception as is, without wrapping it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
