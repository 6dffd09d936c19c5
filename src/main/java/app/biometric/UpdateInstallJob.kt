/*
 * Downloads a release APK in the background while a progress dialog shows its percentage. It then
 * either starts the install or, if the app may not install packages yet, keeps the file as pending
 * and offers the unknown-sources settings screen. launchUpdaterJob builds the progress bar and
 * dialog, launches updateInstallJob on the activity's lifecycle scope and stores the job in jobRef
 * for the Cancel button. updateInstallJob runs downloadUpdate on the IO dispatcher and turns any
 * exception into a null file. A null file leads to a failure dialog offering Retry, which calls
 * launchUpdaterJob again, or Continue anyway, which opens the APK URL outside the app.
 */
package app.biometric

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.core.net.toUri
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.zenbeno.app.MainActivity
import io.zenbeno.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.security.MessageDigest
import kotlin.jvm.internal.Ref

internal suspend fun io.zenbeno.app.MainActivity.updateInstallJob(
    scope: CoroutineScope,
    progressDialog: AlertDialog,
    dialogHolder: app.ui.ActivityHolder,
    info: ReleaseInfo,
    requirement: BiometricRequirement,
    progressBar: ProgressBar,
) {
    // Cancellation also arrives here as an exception, so a cancelled download yields null too. The
    // isActive check below keeps that case from showing the failure dialog.
    val file = try {
        withContext(Dispatchers.IO) {
            downloadUpdate(dialogHolder, info, progressBar)
        }
    } catch (e: Exception) {
        null
    }
    // The progress dialog is dismissed on success and failure alike, before any follow-up dialog
    // appears.
    progressDialog.dismiss()

    if (file != null) {
        val activity = dialogHolder.activity as MainActivity
        if (activity.packageManager.canRequestPackageInstalls()) {
            dialogHolder.installApk(file)
        } else {
            // pendingInstall holds the downloaded file while the user visits settings, and "Not
            // now" clears it.
            dialogHolder.pendingInstall = file
            val settingsDialog = MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_allow_sources_title)
                .setMessage(R.string.dialog_allow_sources_message)
                .setNegativeButton(R.string.action_not_now) { _, _ ->
                    dialogHolder.pendingInstall = null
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
            dialogHolder.dialog = settingsDialog
        }
    } else if (scope.coroutineContext[Job]!!.isActive && !(dialogHolder.activity as MainActivity).isFinishing && !dialogHolder.activity.isDestroyed) {
        val activity = dialogHolder.activity as MainActivity
        // When requirement is REQUIRED, the dialog can't be dismissed by back or an outside tap,
        // so the user must pick Retry or Continue anyway.
        val downloadDialog = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.dialog_download_failed_title)
            .setMessage(R.string.dialog_download_failed_message)
            .setCancelable(requirement != BiometricRequirement.REQUIRED)
            .setPositiveButton(R.string.action_retry) { _, _ ->
                activity.updaterJob = launchUpdaterJob(dialogHolder, info, requirement)
            }
            .setNeutralButton(R.string.action_continue_anyway) { _, _ ->
                installCapability(activity, dialogHolder, info.apkUrl)
            }
            .show()
        dialogHolder.dialog = downloadDialog
    }
}

/**
 * Shows the download's progress dialog and starts the job that downloads and installs the release;
 * the dialog's Cancel cancels that job.
 */
internal fun launchUpdaterJob(holder: app.ui.ActivityHolder, info: ReleaseInfo, requirement: BiometricRequirement): Job {
    val activity = holder.activity
    val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    // jobRef exists before the dialog so the Cancel listener can hold it. It is filled only after
    // launch returns, because the job doesn't exist until then.
    val jobRef = Ref.ObjectRef<Job?>()
    val progressDialog = MaterialAlertDialogBuilder(activity)
        .setTitle(R.string.update_downloading_title)
        .setView(progressBar)
        .setCancelable(false)
        .setNegativeButton(R.string.action_cancel, SettingsDialogListener(2, jobRef))
        .show()
    val job = activity.lifecycleScope.launch {
        activity.updateInstallJob(this, progressDialog, holder, info, requirement, progressBar)
    }
    jobRef.element = job
    return job
}

/**
 * Downloads the release into the cache's updates folder as zenbeno-<versionCode>.apk, the name the
 * start-up cleaner keeps, and checks its size and SHA-256 when the release gives them. A failed,
 * cancelled or mismatching download is deleted and thrown.
 */
private fun CoroutineScope.downloadUpdate(holder: app.ui.ActivityHolder, info: ReleaseInfo, progressBar: ProgressBar): File {
    val file = File(File(holder.activity.cacheDir, "updates").apply { mkdirs() }, "zenbeno-${info.versionCode}.apk")
    // The APK URL is on the app's origin (UpdateChecker checked it); its path and query are fetched
    // from the app's server.
    val apk = Uri.parse(info.apkUrl)
    val conn = ApiClient.open((apk.encodedPath ?: "/") + (apk.encodedQuery?.let { "?$it" } ?: ""))
    try {
        if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${conn.responseCode}")
        // The release's declared size takes precedence over Content-Length. If both are unknown
        // (contentLengthLong gives -1), total stays non-positive and the progress bar is never
        // updated.
        val total = if (info.sizeBytes > 0) info.sizeBytes else conn.contentLengthLong
        val digest = MessageDigest.getInstance("SHA-256")
        var done = 0L
        conn.inputStream.use { input ->
            file.outputStream().use { output ->
                val chunk = ByteArray(16_384)
                while (true) {
                    // ensureActive throws a CancellationException once the job is cancelled, so
                    // Cancel stops the loop between 16 KiB reads and the catch deletes the partial
                    // file.
                    ensureActive()
                    val n = input.read(chunk)
                    if (n < 0) break
                    output.write(chunk, 0, n)
                    digest.update(chunk, 0, n)
                    done += n
                    if (total > 0) {
                        // For example, 8,192 of 16,384 bytes gives 50. The cap keeps a body longer
                        // than total at 100, and post moves the update onto the UI thread because
                        // this loop runs on IO.
                        val percent = (done * 100 / total).toInt().coerceAtMost(100)
                        progressBar.post { progressBar.progress = percent }
                    }
                }
            }
        }
        // Each byte becomes two lowercase hex digits, so info.sha256 matches only if it is written
        // the same way.
        val sha256 = digest.digest().joinToString("") { "%02x".format(it) }
        if (info.sizeBytes > 0 && done != info.sizeBytes) throw IOException("size $done, expected ${info.sizeBytes}")
        if (info.sha256 != null && sha256 != info.sha256) throw IOException("sha256 mismatch")
        return file
    } catch (e: Exception) {
        file.delete()
        throw e
    } finally {
        // disconnect runs on success, failure and cancellation alike.
        conn.disconnect()
    }
}

/** "Continue anyway" after a failed download: the APK URL opens outside the app. */
internal fun installCapability(activity: MainActivity, holder: app.ui.ActivityHolder, url: String) {
    activity.openInCustomTab(Uri.parse(url))
}
