package app.biometric

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

/** Fetches the FCM token, stores it as "push_token" and hands it to the registrar (null when FCM fails). */
class PushTokenContinuation(
    private val context: Context,
    private val registrar: PushTokenRegistrar,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val token = try {
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            null
        }
        if (token != null) {
            context.getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit().putString("push_token", token).apply()
        }
        registrar.invoke(token)
    }
}
