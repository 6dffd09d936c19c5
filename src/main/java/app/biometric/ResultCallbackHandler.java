/*
 * Receives two kinds of activity result for the main activity, chosen by kind: 0 is a file chooser
 * result, and any other value is a notification permission answer. A file result becomes a Uri
 * array for the WebView's pending file callback, falling back to a camera capture. The permission
 * answer is recorded and, when granted, triggers push registration and topic sync, after which
 * AppStateBridge.pushAppState is called.
 */
package app.biometric;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import io.zenbeno.app.MainActivity;

public final class ResultCallbackHandler implements ActivityResultCallback {
   public final int kind;
   public final MainActivity activity;

   public ResultCallbackHandler(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onActivityResult(Object value) {
      Object chosen = null;
      MainActivity activity = this.activity;
      switch (this.kind) {
         case 0: {
            // result of the file chooser
            ActivityResult result = (ActivityResult) value;
            ValueCallback callback = activity.filePathCallback;
            if (callback != null) {
               // Both fields are cleared before answering, so the callback is answered once and a
               // later chooser does not reuse an old camera Uri.
               activity.filePathCallback = null;
               Uri captured = activity.cameraImageUri;
               activity.cameraImageUri = null;
               int resultCode = result.getResultCode();
               // -1 is Activity.RESULT_OK; on cancel chosen stays null and the callback receives
               // null, which ends the chooser without files.
               if (resultCode == -1) {
                  Intent data = result.getData();
                  if ((data != null ? data.getData() : null) == null) {
                     if (data != null) {
                        // Several files come as ClipData, which parseResult does not read.
                        chosen = data.getClipData();
                     }

                     // nothing picked from a gallery, so use the camera capture if there is one
                     if (chosen == null && captured != null) {
                        chosen = new Uri[]{captured};
                     } else if (chosen != null) {
                        ClipData clip = (ClipData) chosen;
                        Uri[] uris = new Uri[clip.getItemCount()];
                        // Example: a ClipData of three items gives a three-element Uri array.
                        for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
                        chosen = uris;
                     } else {
                        chosen = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                     }
                  } else {
                     chosen = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                  }
               }

               callback.onReceiveValue(chosen);
            }
            return;
         }
         default: {
            // result of the notification permission request
            boolean granted = (Boolean) value;
            // The request is recorded whether or not permission was granted.
            activity.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit()
                  .putBoolean("asked_notifications", true).apply();
            if (granted) {
               PushRegistrations.registerPushDevice(activity);
               TopicSubscriptions.syncTopics(activity, false);
            } else if (activity.notificationsEnabled && Build.VERSION.SDK_INT >= 33
                  && !activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
               activity.openNotificationSettings();
            }

            AppStateBridge bridge = activity.bridge;
            bridge.pushAppState();
            return;
         }
      }
   }
}
