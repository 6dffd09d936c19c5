/*
 * Runs a biometric-unlocked device login: the prompt releases a stored secret, which is sent to
 * the server, and the outcome is posted through eval as a "biometricLogin" event. A locally
 * invalidated login, or a 401 "device-login-invalid" reply, clears the stored login and then calls
 * onDeviceLoginRemoved. BiometricLoginCoroutine is the entry the bridge launches, passing
 * sendState as that removal callback.
 */
package app.biometric

import functions.Callback
import io.zenbeno.app.MainActivity
import io.zenbeno.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Runs the biometric login flow and reports the outcome to [eval] as a
// "biometricLogin" event.
private fun sendLoginResult(eval: (JSONObject) -> Unit, ok: Boolean, reason: String? = null, message: (JSONObject) -> Unit = {}) {
    val event = JSONObject().put("type", "biometricLogin").put("ok", ok)
    if (reason != null) event.put("reason", reason)
    // message runs before eval, so a caller can add fields such as the success response to the
    // event before it is posted.
    message(event)
    eval(event)
}

private suspend fun runBiometricLogin(activity: MainActivity, onDeviceLoginRemoved: Callback, eval: (JSONObject) -> Unit) {
    val context = activity.applicationContext
    when (val auth = DeviceLogin.loginWithDevice(activity, activity.getString(R.string.biometric_prompt_title))) {
        LoginInvalidated -> {
            DeviceLogin.clearLogin(context)
            sendLoginResult(eval, false, "invalid")
            onDeviceLoginRemoved()
        }
        is LoginFailure -> sendLoginResult(eval, false, auth.value)
        is LoginSecret -> {
            val response = withContext(Dispatchers.IO) { DeviceLoginStart(context, auth.value, null).invokeSuspend(Unit) as HttpReply }
            // A body that is not JSON gives null here, so even a 2xx reply then falls to the final
            // branch and reports "failed".
            val json = runCatching { JSONObject(response.body) }.getOrNull()
            if (response.status in 200..299 && json != null) {
                // Cookies are synced before success is reported.
                withContext(Dispatchers.IO) { CookieSync(response, null).invokeSuspend(Unit) }
                sendLoginResult(eval, true, message = { event -> event.put("response", json) })
            } else if (response.status == 401 && json?.optString("error") == "device-login-invalid") {
                // The server no longer accepts this device: drop the stored login.
                DeviceLogin.clearLogin(context)
                sendLoginResult(eval, false, "invalid")
                onDeviceLoginRemoved()
            } else if ((response.status == 403 || response.status == 422) && json != null) {
                val event = JSONObject().put("type", "biometricLogin").put("ok", false)
                event.put("reason", "refused")
                event.put("message", json.optString("message"))
                eval(event)
            } else {
                sendLoginResult(eval, false, "failed")
            }
        }
    }
}

/** The coroutine the bridge launches for this flow; post replies to the page, sendState pushes the app state. */
class BiometricLoginCoroutine(
    private val post: (JSONObject) -> Unit,
    private val sendState: Callback,
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Arguments are reordered here: sendState becomes onDeviceLoginRemoved.
     */
    override suspend fun invoke(scope: CoroutineScope) = runBiometricLogin(activity, sendState, post)
}
