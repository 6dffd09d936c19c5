package app.biometric

import android.content.Context
import android.os.Build
import android.util.Base64
import functions.Callback
import io.zenbeno.app.MainActivity
import io.zenbeno.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.security.GeneralSecurityException
import javax.crypto.Cipher

// Registers this device for biometric login, then seals the returned secret
// with a cipher unlocked by the biometric prompt and stores it. The outcome is
// reported to [eval] as a "biometricEnroll" event.
private fun sendEnrollResult(eval: (JSONObject) -> Unit, ok: Boolean, reason: String?) {
    val event = JSONObject().put("type", "biometricEnroll").put("ok", ok)
    if (reason != null) event.put("reason", reason)
    eval(event)
}

/**
 * Every exit after the server returns an id either stores the sealed login or revokes the id on
 * the server in the finally block.
 */
private suspend fun runBiometricEnroll(eval: (JSONObject) -> Unit, onRegistered: Callback, activity: MainActivity) {
    val context = activity.applicationContext
    val session = PushRegistrations.readPlayerSession()
    // Set only once the sealed login is written, so the finally block skips the revoke after
    // success.
    var registered = false
    var deviceLoginId: String? = null
    try {
        if (!DeviceLogin.isAvailable(context)) {
            sendEnrollResult(eval, false, "unavailable"); return
        }
        if (session == null) {
            sendEnrollResult(eval, false, "failed"); return
        }

        // Trimmed so an empty MANUFACTURER or MODEL leaves no stray space.
        val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
        val response = withContext(Dispatchers.IO) { DeviceEnroll(context, deviceName, session, null).invokeSuspend(Unit) as HttpReply }
        // A non-2xx status or an unparsable body both leave parsed null, which ends in "failed".
        val parsed = if (response.status in 200..299) {
            runCatching { JSONObject(response.body) }.getOrNull()
        } else {
            null
        }
        // optString returns an empty string for a missing key, so a missing or blank id counts as
        // absent.
        deviceLoginId = parsed?.optString("id")?.takeUnless { it.isBlank() }
        val storedSecret = parsed?.optString("secret")?.takeUnless { it.isBlank() }

        if (deviceLoginId == null || storedSecret == null) {
            sendEnrollResult(eval, false, "failed"); return
        }

        // A device login still kept in the preferences is cleared there and
        // revoked on the server under the current session.
        val prefs = context.applicationContext.getSharedPreferences("zenbeno", Context.MODE_PRIVATE)
        val storedId = prefs.getString("device_login_id", null)
        val storedCiphertext = prefs.getString("device_login_ciphertext", null)
        val storedIv = prefs.getString("device_login_iv", null)
        // Only a complete set of id, ciphertext and IV counts as an earlier login.
        val before = if (!storedId.isNullOrBlank() && !storedCiphertext.isNullOrBlank() && !storedIv.isNullOrBlank()) {
            DeviceLoginKey(storedId, storedCiphertext, storedIv)
        } else {
            null
        }
        if (before != null) {
            context.applicationContext
                .getSharedPreferences("zenbeno", Context.MODE_PRIVATE)
                .edit()
                .remove("device_login_id")
                .remove("device_login_ciphertext")
                .remove("device_login_iv")
                .apply()
            DeviceLogin.revokeLogin(context, before.deviceId, session)
        }

        // Cipher to be unlocked by the biometric prompt.
        val cipher = withContext(Dispatchers.IO) { CreateCipher(null).invokeSuspend(Unit) as Cipher? }
        if (cipher == null) {
            // Each failure from this point on deletes the key before reporting.
            DeviceLogin.deleteKey()
            sendEnrollResult(eval, false, "unavailable"); return
        }
        when (val auth = DeviceLogin.authenticate(activity, activity.getString(R.string.biometric_enroll_prompt_title), cipher)) {
            is DeniedResult -> {
                DeviceLogin.deleteKey()
                sendEnrollResult(eval, false, auth.reason)
            }
            is AesCipherHandle -> {
                val sealed = try {
                    val ciphertext = auth.cipher.doFinal(storedSecret.toByteArray())
                    // The IV is read after doFinal and is stored with the ciphertext to decrypt it
                    // later.
                    Pair(ciphertext, auth.cipher.iv)
                } catch (e: GeneralSecurityException) {
                    null
                }
                if (sealed == null) {
                    DeviceLogin.deleteKey()
                    sendEnrollResult(eval, false, "failed")
                } else {
                    // NO_WRAP keeps the Base64 free of line breaks.
                    val ciphertext = Base64.encodeToString(sealed.first, Base64.NO_WRAP)
                    val iv = Base64.encodeToString(sealed.second, Base64.NO_WRAP)
                    context.applicationContext
                        .getSharedPreferences("zenbeno", Context.MODE_PRIVATE)
                        .edit()
                        .putString("device_login_id", deviceLoginId)
                        .putString("device_login_ciphertext", ciphertext)
                        .putString("device_login_iv", iv)
                        .apply()
                    // Set before the result is sent, so a throw from eval or onRegistered does not
                    // trigger the finally revoke.
                    registered = true
                    sendEnrollResult(eval, true, null)
                    onRegistered()
                }
            }
        }
    } finally {
        // A registration that did not end in a stored login is revoked on
        // the server under the current session.
        if (!registered && deviceLoginId != null && session != null) DeviceLogin.revokeLogin(context, deviceLoginId, session)
    }
}

/** The coroutine the bridge launches for this flow; post replies to the page, sendState pushes the app state. */
class BiometricEnrollCoroutine(
    private val post: (JSONObject) -> Unit,
    private val sendState: Callback,
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = runBiometricEnroll(post, sendState, activity)
}
