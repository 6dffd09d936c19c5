package app.biometric

import android.content.Intent
import android.provider.Settings
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.zenbeno.app.MainActivity
import io.zenbeno.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

internal suspend fun io.zenbeno.app.MainActivity.updateInstallJob(
    scope: CoroutineScope,
    progressDialog: AlertDialog,
    dialogHolder: DialogHolder,
    info: ReleaseInfo,
    requirement: BiometricRequirement,
    progressBar: ProgressBar,
) {
    // Any exception from the download, not just an I/O error, becomes a null file and takes the
    // failure branch below.
    val file = try {
        withContext(Dispatchers.IO) {
            downloadUpdate(dialogHolder, info, progressBar)
        }
    } catch (e: Exception) {
        null
    }
    // The progress dialog is dismissed on success and on failure, before either follow-up dialog
    // is shown.
    progressDialog.dismiss()

    if (file != null) {
        val activity = dialogHolder.activity as MainActivity
        // Without the install-unknown-apps permission the file is kept in pendingFile; "Not now"
        // drops it.
        if (activity.packageManager.canRequestPackageInstalls()) {
            dialogHolder.install(file)
        } else {
            dialogHolder.pendingFile = file
            val settingsDialog = MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_allow_sources_title)
                .setMessage(R.string.dialog_allow_sources_message)
                .setNegativeButton(R.string.action_not_now) { _, _ ->
                    dialogHolder.pendingFile = null
                }
                .setPositiveButton(R.string.action_open_settings) { _, _ ->
                    activity.startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            "package:${activity.packageName}".toUri(),
                        ),
                    )
                }
                .show()
            // Kept on the holder so the dialog on screen stays reachable.
            dialogHolder.dialog = settingsDialog
        }
    } else if (scope.coroutineContext[Job]!!.isActive && !(dialogHolder.activity as MainActivity).isFinishing && !dialogHolder.activity.isDestroyed) {
        // The failure dialog is shown only while the job is still active and the activity is
        // neither finishing nor destroyed.
        val activity = dialogHolder.activity as MainActivity
        // When biometrics are REQUIRED this dialog cannot be cancelled, so the user must retry or
        // continue; retry replaces activity.updaterJob.
        val downloadDialog = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.dialog_download_failed_title)
            .setMessage(R.string.dialog_download_failed_message)
            .setCancelable(requirement != BiometricRequirement.REQUIRED)
            .setPositiveButton(R.string.action_retry) { _, _ ->
                activity.updaterJob = launchUpdaterJob(dialogHolder, info, requirement)
            }
            .setNeutralButton(R.string.action_continue_anyway) { _, _ ->
                installCapability(activity, dialogHolder, info.downloadUrl)
            }
            .show()
        dialogHolder.dialog = downloadDialog
    }
}
