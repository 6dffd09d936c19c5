package app.biometric;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first device-login step sends only the secret, with a null token. It returns the HttpReply.
 */
public final class DeviceLoginStart extends t1.f_2 implements z1.p_2 {
    public final Context context;
    public final String secret;

    public DeviceLoginStart(Context context, String secret, r1.c_2 continuation) {
        super(continuation);
        this.context = context;
        this.secret = secret;
    }

    @Override
    public final Object d(Object scope, Object completion) {
        return ((DeviceLoginStart) g(scope, (r1.c_2) completion)).i(p1.h.c);
    }

    @Override
    public final r1.c_2 g(Object obj, r1.c_2 continuation) {
        // The scope argument is dropped. Each run copies context and secret into a new instance.
        return new DeviceLoginStart(this.context, this.secret, continuation);
    }

    @Override
    public final Object i(Object result) {
        try {
            Q1.b_2.J(result);
            return ApiClient.request(this.context, "/auth/device-login", "POST", new JSONObject().put("secret", this.secret), null);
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
