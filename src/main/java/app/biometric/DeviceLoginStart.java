/*
 * Posts a secret to the device-login endpoint and returns the HttpReply as the lambda result.
 * Unlike the confirm and enroll requests, it passes null for the token argument, so no token is
 * supplied.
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

public final class DeviceLoginStart extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final String secret;

    public DeviceLoginStart(Context context, String secret, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.secret = secret;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invoke hands back the reply from invokeSuspend unchanged.
        return ((DeviceLoginStart) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // Rebuilds the lambda with the same context and secret for the new continuation.
        return new DeviceLoginStart(this.context, this.secret, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            return ApiClient.request(this.context, "/auth/device-login", "POST", new JSONObject().put("secret", this.secret), null);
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
