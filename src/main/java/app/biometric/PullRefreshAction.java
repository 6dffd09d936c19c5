/*
 * Pull-to-refresh handler that reloads the WebView and shows the refresh spinner only when the
 * page is online and has no load error.
 */
package app.biometric;

import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.zenbeno.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PullRefreshAction implements Function0<Object> {
   public final MainActivity activity;

   public PullRefreshAction(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      MainActivity activity = this.activity;
      View offline = activity.offline;
      // If the offline view is shown or a load error is set, nothing happens and the spinner is
      // not turned on here.
      if (offline.getVisibility() != View.VISIBLE && activity.loadError == null) {
         SwipeRefreshLayout refresh = activity.refresh;
         refresh.setRefreshing(true);
         WebView webView = activity.webView;
         webView.reload();
      }

      return Unit.INSTANCE;
   }
}
