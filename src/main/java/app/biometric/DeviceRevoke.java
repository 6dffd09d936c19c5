/*
 * Posts a device id with a token to the device-login revoke endpoint and ignores the reply, so a
 * failed status is not reported to the caller. Exceptions thrown by ApiClient.request still
 * propagate.
 */
package app.biometric;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class DeviceRevoke extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    /**
     * Sent as "id" in the request body.
     */
    public final String deviceId;
    public final String token;

    public DeviceRevoke(Context context, String deviceId, String token, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The body's result is discarded, so callers always get Unit.INSTANCE.
        DeviceRevoke deviceRevoke = (DeviceRevoke) create(scope, (Continuation) completion);
        deviceRevoke.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // Copies the id, token and context so each new continuation gets its own instance.
        return new DeviceRevoke(this.context, this.deviceId, this.token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            ApiClient.request(this.context, "/auth/device-login/revoke", "POST", new JSONObject().put("id", this.deviceId), this.token);
            // The HttpReply is dropped, so the body always ends in Unit once the request returns.
            return Unit.INSTANCE;
        } catch (JSONException e) {
            // A JSONException from put is rethrown unchecked.
            throw rethrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
