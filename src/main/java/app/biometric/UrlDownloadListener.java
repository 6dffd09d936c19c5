/*
 * Download handler for the WebView: instead of downloading, it opens the URL in the activity's
 * custom tab and ignores the user agent, content disposition, MIME type and length.
 */
package app.biometric;

import android.net.Uri;
import android.webkit.DownloadListener;

import io.zenbeno.app.MainActivity;

public final class UrlDownloadListener implements DownloadListener {
   public final MainActivity activity;

   public UrlDownloadListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
      Uri uri = Uri.parse(url);
      this.activity.openInCustomTab(uri);
   }
}
