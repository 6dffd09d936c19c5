package app.biometric;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class PushRegistrations {
   public static final M1.a_2 scope;
   public static final AtomicReference pendingToken;
   public static final AtomicReference pendingRetry;

   static {
      kotlinx.coroutines.CompletableJob job = I1.s_2.b();
      scope = I1.s_2.a(Q1.b_2.z(job, O1.d_2.c));
      // pendingToken holds the id being sent. pendingRetry holds an id that arrived while a send
      // was running.
      pendingToken = new AtomicReference<>(null);
      pendingRetry = new AtomicReference<>(null);
   }

   /**
    * Does nothing when there is no player session cookie.
    */
   public static final void registerPushDevice(Context context) {
      A1.g_2.e(context, "context");
      Context appContext = context.getApplicationContext();
      String session = readPlayerSession();
      if (session == null) {
         return;
      }

      M1.a_2 topicScope = TopicSubscriptions.scope;
      A1.g_2.b(appContext);
      PushTokenRegistrar registrar = new PushTokenRegistrar(appContext, session);
      String token = appContext.getApplicationContext().getSharedPreferences("zenbeno", 0)
            .getString("push_token", null);
      // A cached token is used directly. With no push targets, null is passed and nothing is sent.
      // Otherwise the token is fetched asynchronously.
      if (token != null) {
         registrar.e(token);
      } else if (!TopicSubscriptions.hasPushTargets(appContext)) {
         registrar.e(null);
      } else {
         PushTokenContinuation fetcher = new PushTokenContinuation(appContext, registrar, null);
         I1.s_2.i(TopicSubscriptions.scope, null, fetcher, 3);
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
      int index = H1.c_2.I(cookie, delimiter, 0, false);
      List parts;
      if (index != -1) {
         ArrayList split = new ArrayList<>(10);
         parts = split;
         int start = 0;
         do {
            split.add(cookie.subSequence(start, index).toString());
            start = delimiter.length() + index;
            index = H1.c_2.I(cookie, delimiter, start, false);
         } while (index != -1);
         split.add(cookie.subSequence(start, cookie.length()).toString());
      } else {
         // With no ";" the whole cookie string is the single entry.
         parts = O0.b_2.r(cookie.toString());
      }

      ArrayList trimmed = new ArrayList<>(q1.h.A(parts));
      Iterator iterator = parts.iterator();
      while (iterator.hasNext()) {
         // Entries after ";" start with a space, so "a=1; b=2" gives "b=2".
         trimmed.add(H1.c_2.N((String) iterator.next()).toString());
      }

      for (Object part : trimmed) {
         String entry = (String) part;
         // "player_session=" has 15 characters, so this needs at least one value character. The
         // whole entry, name included, is returned.
         if (entry.startsWith("player_session=") && entry.length() > 15) {
            found = part;
            break;
         }
      }

      return (String) found;
   }
}
