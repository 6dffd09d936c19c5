/*
 * Posts a secret, together with token, to the device-login confirm endpoint and returns the
 * resulting HttpReply as the lambda result.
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

public final class DeviceLoginConfirm extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final String secret;
    public final String token;

    public DeviceLoginConfirm(Context context, String secret, String token, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.secret = secret;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invoke returns the reply itself, so callers can read its status.
        return ((DeviceLoginConfirm) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // context, secret and token are captured at construction and copied into each new
        // instance.
        return new DeviceLoginConfirm(this.context, this.secret, this.token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            // The request body holds only the secret, under the key "secret".
            return ApiClient.request(this.context, "/auth/device-login/confirm", "POST", new JSONObject().put("secret", this.secret), this.token);
        } catch (JSONException e) {
            // The checked JSONException from put leaves through rethrow without a throws clause.
            throw rethrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
