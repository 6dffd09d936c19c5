package app.biometric;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import io.zenbeno.app.MainActivity;

import app.ui.ActivityHolder;

import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.Job;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * The target type depends on mode. It is ActivityHolder for 0 and 1 and a Ref.ObjectRef holding the download Job otherwise. A
     * mismatch throws ClassCastException.
     */
    public final Object target;

    public SettingsDialogListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                ActivityHolder holder = (ActivityHolder) target;
                try {
                    MainActivity mainActivity = holder.activity;
                    StringBuilder sb = new StringBuilder("package:");
                    // The "package:" URI narrows the unknown-sources settings page to this app.
                    mainActivity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse(sb.append(holder.activity.getPackageName()).toString())));
                } catch (ActivityNotFoundException e) {
                    // When no settings screen exists, pendingInstall is cleared, the same result as
                    // mode 1.
                    holder.pendingInstall = null;
                }
                break;
            case 1:
                ((ActivityHolder) target).pendingInstall = null;
                break;
            default:
                Job job = (Job) ((Ref.ObjectRef) target).element;
                // With no job held, the click does nothing.
                if (job != null) {
                    job.cancel(null);
                }
        }
    }

}
