package app.biometric

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.zenbeno.app.MainActivity
import io.zenbeno.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks for an update off the main thread, then offers it: an optional update can be taken, put
 * off or opened in the browser; a required one can only be taken.
 */
class UpdateDialogContinuation(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val offer = withContext(Dispatchers.IO) { UpdateChecker(activity, null).invokeSuspend(Unit) as Pair<*, *>? } ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        val info = offer.first as ReleaseInfo
        val requirement = offer.second as BiometricRequirement
        val holder = activity.updater
        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.update_available_title)
            .setMessage(activity.getString(R.string.update_available_message, info.versionName, info.notes))
            .setCancelable(requirement != BiometricRequirement.REQUIRED)
            .setPositiveButton(R.string.action_update, UpdateChoiceListener(holder, info, requirement, 0))
        if (requirement != BiometricRequirement.REQUIRED) {
            builder.setNegativeButton(R.string.action_later, UpdateDialogListener(holder, info, 0))
                .setNeutralButton(R.string.action_open_in_browser, UpdateDialogListener(holder, info, 1))
        }
        holder.dialog = builder.show()
    }
}
