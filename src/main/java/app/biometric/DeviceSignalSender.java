/*
 * Coroutine body that reports the device value to the server under the current session and
 * remembers which signal was sent. A 2xx reply stores the signal in shared preferences as
 * "device_signal", 401 or 403 clears it, and other statuses leave it as it was. Afterwards it
 * releases AndroidIdReader.pendingSignal if that slot still holds this signal, even when the
 * request threw.
 */
package app.biometric;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DeviceSignalSender extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String sessionCookie;
   public final String deviceValue;
   /**
    * The value stored on success, which is also the object held in AndroidIdReader.pendingSignal
    * while this send runs.
    */
   public final String signal;
   public final Context context;

   public DeviceSignalSender(String deviceValue, Context context, String sessionCookie, String signal, Continuation completion) {
      super(2, completion);
      this.deviceValue = deviceValue;
      this.context = context;
      this.sessionCookie = sessionCookie;
      this.signal = signal;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      DeviceSignalSender sender = (DeviceSignalSender) this.create((CoroutineScope) scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      // The body does not suspend, so the request completes inside this call and Unit is returned
      // directly.
      sender.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      String sessionCookie = this.sessionCookie;
      return new DeviceSignalSender(this.deviceValue, this.context, sessionCookie, this.signal, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         String signal = this.signal;
         Context context = this.context;
         ResultKt.throwOnFailure(result);

         try {
            int status = ApiClient.request(context, "/auth/device-signal", "POST",
                  new JSONObject().put("kind", "app-device").put("value", this.deviceValue), this.sessionCookie).status;
            if (200 <= status && status < 300) {
               context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit()
                     .putString("device_signal", signal).apply();
            } else if (status == 401 || status == 403) {
               // On 401 or 403 the record of the sent signal is removed rather than keeping a
               // value the server did not accept.
               context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit()
                     .putString("device_signal", null).apply();
            }
         } finally {
            // release the slot only if it still holds this signal
            AtomicReference pending = AndroidIdReader.pendingSignal;
            // Compares by reference: the loop ends once the slot is cleared or holds a different
            // object, which belongs to another send and is left alone.
            while (!pending.compareAndSet(signal, null) && pending.get() == signal) {
            }
         }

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
