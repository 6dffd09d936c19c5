package app.biometric;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class JsonMessageFunction implements Function1<Object, Object> {
    public final int kind;
    public final Object payload;

    /**
     * Kind 0 expects an AppStateBridge payload and a Boolean argument. Any other kind expects a
     * JSONObject payload and argument.
     */
    public JsonMessageFunction(int i2, Object obj) {
        this.kind = i2;
        this.payload = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    // A null argument throws on unboxing.
                    boolean known = (Boolean) obj;
                    JSONObject objPut = new JSONObject().put("type", "deviceCheck").put("known", known);
                    ((AppStateBridge) this.payload).postToWebView(objPut);
                    break;
                default:
                    ((JSONObject) obj).put("body", (JSONObject) this.payload);
                    break;
            }
            return Unit.INSTANCE;
        } catch (JSONException e) {
            // The JSONException reaches the caller unwrapped even though e declares none.
            throw rethrowUnchecked(e);
        }
    }

    // rethrows the checked exception as is, without wrapping it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
