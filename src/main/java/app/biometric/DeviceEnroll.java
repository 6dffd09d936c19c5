/*
 * Posts an enroll request with the given label to the device-login enroll endpoint, passes token
 * on to ApiClient.request, and returns the HttpReply as the lambda result.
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

public final class DeviceEnroll extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final String label;
    public final String token;

    public DeviceEnroll(Context context, String label, String token, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.label = label;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invoke returns that reply, so the caller can read its status and headers.
        return ((DeviceEnroll) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // Copies the three captured values into a fresh instance bound to the new continuation.
        return new DeviceEnroll(this.context, this.label, this.token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            // The body holds only the label; a null label removes the key, because put with null
            // removes the mapping.
            return ApiClient.request(this.context, "/auth/device-login/enroll", "POST", new JSONObject().put("label", this.label), this.token);
        } catch (JSONException e) {
            // put can raise the checked JSONException, which is rethrown unchecked here.
            throw rethrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
