package app.biometric;

import android.content.Context;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

public final class PushTokenRegistrar implements z1.l_2 {
   public final String salt;
   public final Context context;

   public PushTokenRegistrar(Context context, String salt) {
      this.salt = salt;
      this.context = context;
   }

   @Override
   public final Object e(Object value) {
      try {
         String token = (String) value;
         // A null token does nothing and returns Unit.
         if (token != null) {
            M1.a_2 scope = PushRegistrations.scope;
            // the day number is part of the digest, so the registration is renewed once a day
            long day = System.currentTimeMillis() / 86400000L;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String session = this.salt;
            byte[] bytes = (token + "|" + session + "|" + day).getBytes(H1.a_2.a);
            byte[] hash = digest.digest(bytes);
            String registrationId = collections.ArrayUtils.joinToString(hash, new lambdas.IndexedLambda(8));
            Context context = this.context;
            // An equal stored id means this token, session and day were already registered, so
            // nothing is sent.
            if (!A1.g_2.a(context.getApplicationContext().getSharedPreferences("zenbeno", 0)
                  .getString("registered", null), registrationId)) {
               AtomicReference pending;
               do {
                  pending = PushRegistrations.pendingToken;
                  // Only the caller that fills the empty slot launches a registration, so at most
                  // one runs at a time.
                  if (pending.compareAndSet(null, registrationId)) {
                     DeviceRegistrar registrar = new DeviceRegistrar(token, context, session, registrationId, null);
                     I1.s_2.i(PushRegistrations.scope, null, registrar, 3);
                     return p1.h.c;
                  }
               } while (pending.get() == null);

               // another registration is running; ask for a new run when it is for a different value
               if (!A1.g_2.a(pending.get(), registrationId)) {
                  PushRegistrations.pendingRetry.set(registrationId);
               }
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
