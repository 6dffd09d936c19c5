package app.ui

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.biometric.BiometricRequirement
import app.biometric.ReleaseInfo
import app.biometric.launchUpdaterJob
import io.zenbeno.app.MainActivity
import java.io.File

/** The updater's state on the activity: the APK waiting for the install permission and the dialog on screen. */
class ActivityHolder(@JvmField val activity: MainActivity) {
    @JvmField var pendingInstall: File? = null
    @JvmField var dialog: AlertDialog? = null

    /** Hands the APK to the package installer through the app's FileProvider. */
    fun installApk(apk: File) {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", apk)
        activity.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
    }

    /** The user took the update: the download starts and the activity holds its job. */
    fun handleChoice(info: ReleaseInfo, requirement: BiometricRequirement) {
        activity.updaterJob = launchUpdaterJob(this, info, requirement)
    }
}
