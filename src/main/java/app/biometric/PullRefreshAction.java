package app.biometric;

import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.zenbeno.app.MainActivity;

public final class PullRefreshAction implements z1.a_2 {
   public final MainActivity activity;

   public PullRefreshAction(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object a() {
      MainActivity activity = this.activity;
      View offline = activity.offline;
      // Pull-to-refresh reloads only when the offline view is hidden and there is no load error.
      // Otherwise no spinner shows.
      if (offline.getVisibility() != View.VISIBLE && activity.loadError == null) {
         SwipeRefreshLayout refresh = activity.refresh;
         refresh.setRefreshing(true);
         WebView webView = activity.webView;
         webView.reload();
      }

      return p1.h.c;
   }
}
