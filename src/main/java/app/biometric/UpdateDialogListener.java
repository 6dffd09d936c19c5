/*
 * Click listener for an update dialog: mode 0 records the dismissed release, and any other mode
 * opens the release's APK address in a custom tab.
 */
package app.biometric;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import io.zenbeno.app.MainActivity;

import app.ui.ActivityHolder;

public final class UpdateDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ActivityHolder target;

    public final ReleaseInfo release;

    public UpdateDialogListener(ActivityHolder target, ReleaseInfo release, int mode) {
        this.mode = mode;
        this.target = target;
        this.release = release;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                Context context = target.activity;
                int versionCode = release.versionCode;
                // Remember which update was dismissed and when
                {
                    // Stores the dismissed versionCode with the current time in milliseconds;
                    // apply writes in the background, so the click returns without waiting on
                    // disk.
                    context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit().putInt("dismissed_update", versionCode).putLong("dismissed_update_at", System.currentTimeMillis()).apply();
                }
                break;
            default:
                MainActivity mainActivity = target.activity;
                // Uri.parse does not validate, so a malformed apkUrl reaches openInCustomTab as
                // is.
                Uri apkUri = Uri.parse(release.apkUrl);
                mainActivity.openInCustomTab(apkUri);
        }
    }
}
