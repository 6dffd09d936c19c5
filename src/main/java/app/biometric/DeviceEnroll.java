package app.biometric;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the label with the token as auth and returns the HttpReply unchanged.
 */
public final class DeviceEnroll extends t1.f_2 implements z1.p_2 {
    public final Context context;
    public final String label;
    public final String token;

    public DeviceEnroll(Context context, String label, String token, r1.c_2 continuation) {
        super(continuation);
        this.context = context;
        this.label = label;
        this.token = token;
    }

    @Override
    public final Object d(Object scope, Object completion) {
        return ((DeviceEnroll) g(scope, (r1.c_2) completion)).i(p1.h.c);
    }

    @Override
    public final r1.c_2 g(Object obj, r1.c_2 continuation) {
        // The scope argument is dropped. Each run copies context, label and token into a new
        // instance.
        return new DeviceEnroll(this.context, this.label, this.token, continuation);
    }

    @Override
    public final Object i(Object result) {
        try {
            Q1.b_2.J(result);
            return ApiClient.request(this.context, "/auth/device-login/enroll", "POST", new JSONObject().put("label", this.label), this.token);
        } catch (JSONException e) {
            // A JSONException from building the body is rethrown unchecked.
            throw rethrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
