package app.biometric;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceRevoke extends t1.f_2 implements z1.p_2 {
    public final Context context;
    public final String deviceId;
    public final String token;

    public DeviceRevoke(Context context, String deviceId, String token, r1.c_2 continuation) {
        super(continuation);
        this.context = context;
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public final Object d(Object scope, Object completion) {
        // The body's result is discarded, so callers always get p1.h.c.
        DeviceRevoke deviceRevoke = (DeviceRevoke) g(scope, (r1.c_2) completion);
        deviceRevoke.i(p1.h.c);
        return p1.h.c;
    }

    @Override
    public final r1.c_2 g(Object obj, r1.c_2 continuation) {
        return new DeviceRevoke(this.context, this.deviceId, this.token, continuation);
    }

    @Override
    public final Object i(Object result) {
        try {
            Q1.b_2.J(result);
            // The reply is never inspected. A failed revoke looks the same as a successful one to
            // the caller.
            ApiClient.request(this.context, "/auth/device-login/revoke", "POST", new JSONObject().put("id", this.deviceId), this.token);
            return p1.h.c;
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
