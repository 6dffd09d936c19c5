/*
 * Turns a push token into a registration ID and starts DeviceRegistrar unless that ID is already
 * registered or in flight. The ID is a SHA-256 digest of the token, the session cookie and the day
 * number, so it changes when any of them changes. PushRegistrations.pendingToken lets only one
 * registration run at a time, and a different ID that arrives meanwhile is parked in pendingRetry.
 */
package app.biometric;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PushTokenRegistrar implements Function1<Object, Object> {
   public final String sessionCookie;
   public final Context context;

   public PushTokenRegistrar(Context context, String sessionCookie) {
      this.sessionCookie = sessionCookie;
      this.context = context;
   }

   @Override
   public final Object invoke(Object value) {
      try {
         String token = (String) value;
         if (token != null) {
            // the day number is part of the digest, so the registration is renewed once a day
            long day = System.currentTimeMillis() / 86400000L;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String session = this.sessionCookie;
            byte[] bytes = (token + "|" + session + "|" + day).getBytes(StandardCharsets.UTF_8);
            byte[] hash = digest.digest(bytes);
            // Each digest byte is formatted by IndexedLambda(8), and the pieces are joined with no
            // separator and no limit.
            String registrationId = ArraysKt.joinToString(hash, "", "", "", -1, "...", new lambdas.IndexedLambda(8));
            Context context = this.context;
            if (!Intrinsics.areEqual(context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE)
                  .getString("registered", null), registrationId)) {
               AtomicReference pending;
               do {
                  pending = PushRegistrations.pendingToken;
                  // Claiming the empty slot makes this call the only one that launches a
                  // registration.
                  if (pending.compareAndSet(null, registrationId)) {
                     DeviceRegistrar registrar = new DeviceRegistrar(token, context, session, registrationId, null);
                     BuildersKt.launch(PushRegistrations.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, registrar);
                     return Unit.INSTANCE;
                  }
               } while (pending.get() == null);

               // another registration is running; ask for a new run when it is for a different value
               if (!Intrinsics.areEqual(pending.get(), registrationId)) {
                  // Example: the slot holds A and B arrives, so B is parked; if A arrives again,
                  // nothing is parked.
                  PushRegistrations.pendingRetry.set(registrationId);
               }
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
