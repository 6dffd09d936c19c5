/*
 * Click handler that asks the activity to retry loading whenever the view it is attached to is
 * clicked.
 */
package app.biometric;

import android.view.View;

import io.zenbeno.app.MainActivity;

public final class ReloadClickListener implements View.OnClickListener {
   public final MainActivity activity;

   public ReloadClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.retry();
   }
}
