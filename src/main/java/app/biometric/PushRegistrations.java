/*
 * Entry point for registering this device for push messages under the web session.
 * registerPushDevice reads the session cookie, then either passes a stored push token, or null, to
 * PushTokenRegistrar, or launches PushTokenContinuation with that registrar. The class also owns
 * the IO scope in which DeviceRegistrar runs and two slots shared with it and PushTokenRegistrar.
 * pendingToken holds the registration ID in flight, and pendingRetry holds a different ID
 * requested meanwhile.
 */
package app.biometric;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class PushRegistrations {
   public static final CoroutineScope scope;
   public static final AtomicReference pendingToken;
   /**
    * Set by PushTokenRegistrar when a different ID arrives while one is in flight; DeviceRegistrar
    * empties it and calls registerPushDevice again.
    */
   public static final AtomicReference pendingRetry;

   static {
      CompletableJob job = SupervisorKt.SupervisorJob(null);
      scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
      pendingToken = new AtomicReference<>(null);
      pendingRetry = new AtomicReference<>(null);
   }

   public static final void registerPushDevice(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      Context appContext = context.getApplicationContext();
      String session = readPlayerSession();
      // Without a session cookie no registration is attempted.
      if (session == null) {
         return;
      }

      Intrinsics.checkNotNull(appContext);
      PushTokenRegistrar registrar = new PushTokenRegistrar(appContext, session);
      String token = appContext.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE)
            .getString("push_token", null);
      if (token != null) {
         registrar.invoke(token);
      } else if (!TopicSubscriptions.hasPushTargets(appContext)) {
         registrar.invoke(null);
      } else {
         PushTokenContinuation fetcher = new PushTokenContinuation(appContext, registrar);
         BuildersKt.launch(TopicSubscriptions.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, fetcher);
      }
   }

   // returns the first "player_session=" entry of the site's cookies that has a value
   public static final String readPlayerSession() {
      String cookie = CookieManager.getInstance().getCookie("https://app.example");
      Object found = null;
      if (cookie == null) {
         return null;
      }

      String delimiter = ";";
      // Splits on every ";" by hand, and a cookie with no ";" becomes a one-item list.
      int index = StringsKt.indexOf(cookie, delimiter, 0, false);
      List parts;
      if (index != -1) {
         ArrayList split = new ArrayList<>(10);
         parts = split;
         int start = 0;
         do {
            split.add(cookie.subSequence(start, index).toString());
            start = delimiter.length() + index;
            index = StringsKt.indexOf(cookie, delimiter, start, false);
         } while (index != -1);
         split.add(cookie.subSequence(start, cookie.length()).toString());
      } else {
         parts = CollectionsKt.listOf(cookie.toString());
      }

      ArrayList trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
      Iterator iterator = parts.iterator();
      while (iterator.hasNext()) {
         trimmed.add(StringsKt.trim((String) iterator.next()).toString());
      }

      for (Object part : trimmed) {
         String entry = (String) part;
         // 15 is the length of "player_session=", so the entry needs at least one value character.
         // Example: "a=1; player_session=xyz" splits into "a=1" and "player_session=xyz", and the
         // whole second entry, name included, is returned.
         if (entry.startsWith("player_session=") && entry.length() > 15) {
            found = part;
            break;
         }
      }

      return (String) found;
   }
}
