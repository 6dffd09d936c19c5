package app.biometric

import android.content.Context
import functions.Callback
import io.zenbeno.app.MainActivity
import io.zenbeno.app.R
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal suspend fun MainActivity.biometricDisableJob(replyChannel: (JSONObject) -> Unit, callback: Callback) {
    // A device login is stored only when its id, ciphertext and IV are all present.
    val preferences = applicationContext
        .getSharedPreferences("zenbeno", Context.MODE_PRIVATE)
    val deviceId = preferences.getString("device_login_id", null)
    val ciphertext = preferences.getString("device_login_ciphertext", null)
    val iv = preferences.getString("device_login_iv", null)
    // Blank values count as absent, so all three must be non-blank.
    val key = if (!deviceId.isNullOrBlank() && !ciphertext.isNullOrBlank() && !iv.isNullOrBlank()) {
        DeviceLoginKey(deviceId, ciphertext, iv)
    } else {
        null
    }
    // Require a fresh scan when a device login is stored and biometrics are available.
    val gated = key != null && DeviceLogin.isAvailable(applicationContext)
    if (gated) {
        val verify = DeviceLogin.loginWithDevice(this, getString(R.string.biometric_disable_title))
        // Only a failure other than "unavailable" stops the disable and replies with its reason;
        // every other result proceeds.
        if (verify is LoginFailure && verify.value != "unavailable") {
            replyChannel(
                JSONObject()
                    .put("type", "biometricDisable")
                    .put("ok", false)
                    .put("reason", verify.value),
            )
            return
        }
    }
    val session = PushRegistrations.readPlayerSession()
    // revokeLogin runs only when both a key and a session exist; clearLogin always follows.
    if (key != null && session != null) {
        DeviceLogin.revokeLogin(applicationContext, key.deviceId, session)
    }
    DeviceLogin.clearLogin(applicationContext)
    replyChannel(
        JSONObject()
            .put("type", "biometricDisable")
            .put("ok", true),
    )
    // Logout is signalled after the success reply is sent.
    callback()
}

/** The coroutine the bridge launches for this flow; post replies to the page, sendState pushes the app state. */
class BiometricDisableJob(
    private val post: (JSONObject) -> Unit,
    private val sendState: Callback,
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.biometricDisableJob(post, sendState)
}
