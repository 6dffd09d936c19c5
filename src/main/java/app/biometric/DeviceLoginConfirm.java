package app.biometric;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the secret with the token as auth and returns the HttpReply to the caller.
 */
public final class DeviceLoginConfirm extends t1.f_2 implements z1.p_2 {
    public final Context context;
    public final String secret;
    public final String token;

    public DeviceLoginConfirm(Context context, String secret, String token, r1.c_2 continuation) {
        super(continuation);
        this.context = context;
        this.secret = secret;
        this.token = token;
    }

    @Override
    public final Object d(Object scope, Object completion) {
        return ((DeviceLoginConfirm) g(scope, (r1.c_2) completion)).i(p1.h.c);
    }

    @Override
    public final r1.c_2 g(Object obj, r1.c_2 continuation) {
        // The scope argument is dropped. Each run copies context, secret and token into a new
        // instance.
        return new DeviceLoginConfirm(this.context, this.secret, this.token, continuation);
    }

    @Override
    public final Object i(Object result) {
        try {
            Q1.b_2.J(result);
            return ApiClient.request(this.context, "/auth/device-login/confirm", "POST", new JSONObject().put("secret", this.secret), this.token);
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
