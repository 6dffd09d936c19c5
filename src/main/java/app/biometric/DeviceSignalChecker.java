package app.biometric;

import android.content.Context;

import org.json.JSONObject;

/**
 * Asks the server, without a session cookie, whether this device value is known, and hands the
 * answer to the callback.
 */
public final class DeviceSignalChecker extends t1.f_2 implements z1.p_2 {
   public final String deviceValue;
   public final Context context;
   public final JsonMessageFunction callback;
   public Object scope;

   public DeviceSignalChecker(String deviceValue, Context context, JsonMessageFunction callback, r1.c_2 completion) {
      super(completion);
      this.deviceValue = deviceValue;
      this.context = context;
      this.callback = callback;
   }

   @Override
   public final Object d(Object scope, Object completion) {
      DeviceSignalChecker checker = (DeviceSignalChecker) this.g((I1.p_2) scope, (r1.c_2) completion);
      p1.h unit = p1.h.c;
      checker.i(unit);
      return unit;
   }

   @Override
   public final r1.c_2 g(Object value, r1.c_2 completion) {
      Context context = this.context;
      JsonMessageFunction callback = this.callback;
      DeviceSignalChecker checker = new DeviceSignalChecker(this.deviceValue, context, callback, completion);
      checker.scope = value;
      return checker;
   }

   @Override
   public final Object i(Object result) {
      try {
         Q1.b_2.J(result);
         I1.p_2 coroutineScope = (I1.p_2) this.scope;
         JSONObject request = new JSONObject().put("kind", "app-device").put("value", this.deviceValue);
         HttpReply reply = ApiClient.request(this.context, "/auth/device-signal/check", "POST", request, null);
         boolean known = false;
         int status = reply.status;
         // Any non-2xx status reports false.
         if (200 <= status && status < 300) {
            Object parsed;
            try {
               // A missing "known" key also counts as false.
               parsed = new JSONObject(reply.body).optBoolean("known", false);
            } catch (Throwable e) {
               // A parse failure is kept as a failure value and treated as false below.
               parsed = Q1.b_2.g(e);
            }

            // a body that cannot be parsed counts as unknown
            Boolean fallback = Boolean.FALSE;
            if ((Boolean) (parsed instanceof p1.d_2 ? fallback : parsed)) {
               known = true;
            }
         }

         Boolean answer = known;
         // The callback runs on every path that does not throw. If the request throws, it is never
         // called.
         this.callback.e(answer);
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
