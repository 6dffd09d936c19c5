/*
 * Runs a biometric confirmation for the page. It reads the player session, asks DeviceLogin for a
 * device login behind a biometric prompt, and sends the resulting challenge to the server. It then
 * answers the page with one biometricConfirm message carrying ok and an optional reason. Every
 * path ends in exactly one replyConfirm call, and the paths that find the device login invalid
 * also clear it and then invoke the callback, which BiometricConfirmJob wires to sendState.
 */
package app.biometric

import functions.Callback
import io.zenbeno.app.MainActivity
import io.zenbeno.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun MainActivity.biometricConfirmJob(replyChannel: (JSONObject) -> Unit, callback: Callback) {
    val playerSession = PushRegistrations.readPlayerSession()
    // Without a session, nothing is sent to the server and the page gets reason "failed".
    if (playerSession == null) {
        replyConfirm(replyChannel, ok = false, reason = "failed")
        return
    }
    when (val login = DeviceLogin.loginWithDevice(this, getString(R.string.biometric_confirm_title))) {
        is LoginSecret -> {
            val challenge = login.value
            val response = withContext(Dispatchers.IO) {
                DeviceLoginConfirm(applicationContext, challenge, playerSession, null).invokeSuspend(Unit) as HttpReply
            }
            when {
                // Any 2xx status counts as a confirmed login.
                response.status in (200..299) ->
                    replyConfirm(replyChannel, ok = true, reason = null)
                // A 401 counts as an invalid login only when the body parses as JSON with error
                // "device-login-invalid". A non-JSON body makes runCatching yield null, so that
                // response falls through to "failed".
                response.status == 401 &&
                    runCatching { JSONObject(response.body).optString("error") }
                        .getOrNull() == "device-login-invalid" -> {
                    DeviceLogin.clearLogin(applicationContext)
                    replyConfirm(replyChannel, ok = false, reason = "invalid")
                    // The callback runs after clearLogin and the reply, so it fires only once the
                    // stored login is gone.
                    callback()
                }
                else ->
                    replyConfirm(replyChannel, ok = false, reason = "failed")
            }
        }
        is LoginInvalidated -> {
            // The stored device login can no longer be used; clear it.
            DeviceLogin.clearLogin(applicationContext)
            replyConfirm(replyChannel, ok = false, reason = "invalid")
            callback()
        }
        is LoginFailure ->
            replyConfirm(replyChannel, ok = false, reason = login.value)
    }
}

private fun replyConfirm(replyChannel: (JSONObject) -> Unit, ok: Boolean, reason: String?) {
    val message = JSONObject()
        .put("type", "biometricConfirm")
        .put("ok", ok)
    // A null reason is left out rather than sent, so ok=true produces a message holding only type
    // and ok.
    if (reason != null) {
        message.put("reason", reason)
    }
    replyChannel(message)
}

/** The coroutine the bridge launches for this flow; post replies to the page, sendState pushes the app state. */
class BiometricConfirmJob(
    private val post: (JSONObject) -> Unit,
    private val sendState: Callback,
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.biometricConfirmJob(post, sendState)
}
