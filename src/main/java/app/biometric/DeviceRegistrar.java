/*
 * Coroutine body that registers the push token with the server for the current session and records
 * the outcome. It posts the token with platform, app version, device model and OS version. It then
 * stores the registration ID on success, or clears it when the session is refused. Whatever
 * happens, it releases the PushRegistrations.pendingToken slot that PushTokenRegistrar claimed,
 * and it starts registerPushDevice again if another registration was requested meanwhile.
 */
package app.biometric;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

public final class DeviceRegistrar extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String sessionCookie;
   public final String pushToken;
   /**
    * Digest from PushTokenRegistrar, used both as the stored "registered" value and as the value
    * held in pendingToken while this runs.
    */
   public final String registrationId;
   public final Context appContext;

   public DeviceRegistrar(String pushToken, Context appContext, String sessionCookie, String registrationId, Continuation completion) {
      super(2, completion);
      this.pushToken = pushToken;
      this.appContext = appContext;
      this.sessionCookie = sessionCookie;
      this.registrationId = registrationId;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      DeviceRegistrar registrar = (DeviceRegistrar) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      // invokeSuspend never suspends, so the whole request runs to completion inside this call.
      registrar.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      String sessionCookie = this.sessionCookie;
      Context appContext = this.appContext;
      return new DeviceRegistrar(this.pushToken, appContext, sessionCookie, this.registrationId, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         String registrationId = this.registrationId;
         Context context = this.appContext;
         ResultKt.throwOnFailure(result);

         try {
            JSONObject body = new JSONObject().put("token", this.pushToken).put("platform", "android")
                  .put("appVersion", "1.0.4").put("versionCode", 6)
                  .put("model", StringsKt.trim(Build.MANUFACTURER + " " + Build.MODEL).toString());
            String osVersion = Build.VERSION.RELEASE;
            int status = ApiClient.request(context, "/auth/push/device", "POST",
                  body.put("osVersion", osVersion == null ? "" : osVersion), this.sessionCookie).status;
            if (200 <= status && status < 300) {
               context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit()
                     .putString("registered", registrationId).apply();
            } else if (status == 401 || status == 403) {
               // 401 or 403 means the session was refused, and clearing the ID makes the next call
               // register afresh.
               context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit()
                     .putString("registered", null).apply();
            }
         } finally {
            // release the slot only if it still holds this registration
            AtomicReference pending = PushRegistrations.pendingToken;
            while (!pending.compareAndSet(registrationId, null) && pending.get() == registrationId) {
            }

            // getAndSet empties the retry slot, so one waiting request triggers one new run, and
            // registerPushDevice recomputes the ID from the current token and cookie.
            if (PushRegistrations.pendingRetry.getAndSet(null) != null) {
               PushRegistrations.registerPushDevice(context);
            }
         }

         return Unit.INSTANCE;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Rethrows any Throwable unchecked; the RuntimeException return type only lets callers write
    * throw sneakyThrow(...).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
