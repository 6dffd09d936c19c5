package app.biometric;

import android.content.Context;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicReference;

public abstract class AndroidIdReader {
   public static final M1.a_2 scope;
   public static final AtomicReference pendingAndroidId;

   static {
      kotlinx.coroutines.CompletableJob job = I1.s_2.b();
      scope = I1.s_2.a(Q1.b_2.z(job, O1.d_2.c));
      pendingAndroidId = new AtomicReference<>(null);
   }

   /**
    * Returns null when the lookup throws, when the value is null or rejected, or when it matches
    * the fixed value.
    */
   public static final String readAndroidId(Context context) {
      String androidId;
      try {
         androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
      } catch (Exception e) {
         androidId = null;
      }

      String checked;
      if (androidId != null && !H1.c_2.K(androidId)) {
         checked = androidId;
         // this fixed value is shared by many devices and does not identify one
         if (androidId.equalsIgnoreCase("9774d56d682e549c")) {
            checked = null;
         }

         androidId = checked;
      } else {
         androidId = null;
      }

      return androidId;
   }
}
