/*
 * Reacts to a network becoming available by queuing an OfflineRefreshRunnable of kind 1 for the
 * activity.
 */
package app.biometric;

import android.net.ConnectivityManager;
import android.net.Network;

import io.zenbeno.app.MainActivity;

public final class NetworkRestoreCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkRestoreCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        MainActivity mainActivity = this.activity;
        // Network callbacks arrive off the main thread, so the UI work goes through runOnUiThread.
        mainActivity.runOnUiThread(new OfflineRefreshRunnable(mainActivity, 1));
    }
}
