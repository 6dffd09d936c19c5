/*
 * Reads the device's Android ID for use as a device signal. It returns null when the ID is
 * missing, blank or unreadable, or when it is the one value shared by many devices. It also holds
 * a background coroutine scope and the slot that DeviceSignalSender clears when its send ends.
 */
package app.biometric;

import android.content.Context;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.text.StringsKt;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class AndroidIdReader {
   public static final CoroutineScope scope;
   public static final AtomicReference pendingSignal;

   static {
      // A supervisor job keeps one failed launch from cancelling the others in this IO scope.
      CompletableJob job = SupervisorKt.SupervisorJob(null);
      scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
      pendingSignal = new AtomicReference<>(null);
   }

   public static final String readAndroidId(Context context) {
      String androidId;
      try {
         // Any exception from the settings lookup yields null instead of failing the caller.
         androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
      } catch (Exception e) {
         androidId = null;
      }

      String checked;
      if (androidId != null && !StringsKt.isBlank(androidId)) {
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
