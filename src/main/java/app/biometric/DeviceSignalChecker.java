/*
 * Coroutine body that asks the server whether a device value is already known and passes the
 * answer to a callback. It posts the value without a session cookie and reads the "known" flag
 * from a 2xx JSON body. Any other status, or a body that cannot be parsed, is reported as false.
 * The callback is invoked from within this body, on whatever thread the launching scope uses.
 */
package app.biometric;

import android.content.Context;

import org.json.JSONObject;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DeviceSignalChecker extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String deviceValue;
   public final Context context;
   public final JsonMessageFunction callback;
   public Object scope;

   public DeviceSignalChecker(String deviceValue, Context context, JsonMessageFunction callback, Continuation completion) {
      super(2, completion);
      this.deviceValue = deviceValue;
      this.context = context;
      this.callback = callback;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      DeviceSignalChecker checker = (DeviceSignalChecker) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      checker.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      Context context = this.context;
      JsonMessageFunction callback = this.callback;
      DeviceSignalChecker checker = new DeviceSignalChecker(this.deviceValue, context, callback, completion);
      checker.scope = value;
      return checker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         ResultKt.throwOnFailure(result);
         JSONObject request = new JSONObject().put("kind", "app-device").put("value", this.deviceValue);
         // Null cookie: the check is made without a session.
         HttpReply reply = ApiClient.request(this.context, "/auth/device-signal/check", "POST", request, null);
         boolean known = false;
         int status = reply.status;
         // Example: status 404 skips parsing and reports false; 200 with {"known":true} reports
         // true; 200 without the key reports false through optBoolean's default.
         if (200 <= status && status < 300) {
            Object parsed;
            try {
               parsed = new JSONObject(reply.body).optBoolean("known", false);
            } catch (Throwable e) {
               // Parsing errors are wrapped as a Result failure rather than thrown, so they fall
               // back to false below.
               parsed = ResultKt.createFailure(e);
            }

            // a body that cannot be parsed counts as unknown
            Boolean fallback = Boolean.FALSE;
            if ((Boolean) (parsed instanceof Result.Failure ? fallback : parsed)) {
               known = true;
            }
         }

         Boolean answer = known;
         // Exceptions from the request itself are not caught here and propagate, so the callback
         // is not called in that case.
         this.callback.invoke(answer);
         return Unit.INSTANCE;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
