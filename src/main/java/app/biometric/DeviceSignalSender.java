package app.biometric;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Sends the device value under the session cookie. On success it records the signal under
 * "device_signal".
 */
public final class DeviceSignalSender extends t1.f_2 implements z1.p_2 {
   public final String sessionCookie;
   public final String deviceValue;
   public final String signal;
   public final Context context;

   public DeviceSignalSender(String deviceValue, Context context, String sessionCookie, String signal, r1.c_2 completion) {
      super(completion);
      this.deviceValue = deviceValue;
      this.context = context;
      this.sessionCookie = sessionCookie;
      this.signal = signal;
   }

   @Override
   public final Object d(Object scope, Object completion) {
      DeviceSignalSender sender = (DeviceSignalSender) this.g((I1.p_2) scope, (r1.c_2) completion);
      p1.h unit = p1.h.c;
      sender.i(unit);
      return unit;
   }

   @Override
   public final r1.c_2 g(Object value, r1.c_2 completion) {
      String sessionCookie = this.sessionCookie;
      return new DeviceSignalSender(this.deviceValue, this.context, sessionCookie, this.signal, completion);
   }

   @Override
   public final Object i(Object result) {
      try {
         String signal = this.signal;
         Context context = this.context;
         Q1.b_2.J(result);

         try {
            int status = ApiClient.request(context, "/auth/device-signal", "POST",
                  new JSONObject().put("kind", "app-device").put("value", this.deviceValue), this.sessionCookie).status;
            // Any 2xx stores the signal as sent.
            if (200 <= status && status < 300) {
               context.getApplicationContext().getSharedPreferences("zenbeno", 0).edit()
                     .putString("device_signal", signal).apply();
            } else if (status == 401 || status == 403) {
               // On 401 or 403 the stored signal is cleared so it will be sent again. Other
               // statuses leave it as it was.
               context.getApplicationContext().getSharedPreferences("zenbeno", 0).edit()
                     .putString("device_signal", null).apply();
            }
         } finally {
            // release the slot only if it still holds this signal
            AtomicReference pending = AndroidIdReader.pendingAndroidId;
            // The slot is released only while it holds this same signal object, even when the
            // request threw.
            while (!pending.compareAndSet(signal, null) && pending.get() == signal) {
            }
         }

         return p1.h.c;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
