/*
 * Runnable that retries the page load while the activity's offline view is showing. Its kind
 * decides whether the activity must also be in the foreground.
 */
package app.biometric;

import android.view.View;

import io.zenbeno.app.MainActivity;

public final class OfflineRefreshRunnable implements Runnable {
   public final int kind;
   public final MainActivity activity;

   public OfflineRefreshRunnable(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      MainActivity activity = this.activity;
      View offline = activity.offline;
      switch (this.kind) {
         // Kind 0 skips the retry while the activity is in the background; any other kind ignores
         // that flag.
         case 0:
            if (offline.getVisibility() == View.VISIBLE && activity.foreground) {
               activity.retry();
            }
            break;
         default:
            if (offline.getVisibility() == View.VISIBLE) {
               activity.retry();
            }
      }
   }
}
