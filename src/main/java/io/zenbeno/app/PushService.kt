/*
 * Turns each incoming Firebase message into a posted notification, unless NotificationHelper
 * reports notifications as disabled. Each field is read from the data map first, then from the
 * notification payload, then from a default. The channel id picks the priority and category. An
 * optional https image is fetched synchronously inside onMessageReceived, capped at
 * MAX_IMAGE_BYTES, and switches the style from big text to big picture. onNewToken stores the
 * token in the "zenbeno" preferences, drops "registered", then calls TopicSubscriptions and
 * PushRegistrations in that order.
 */
package io.zenbeno.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import app.biometric.NotificationHelper
import app.biometric.PushRegistrations
import app.biometric.TopicSubscriptions

/**
 * FCM message service. Builds the notification from the message's data payload (small icon,
 * brand colour, optional large image, BigText/BigPicture style, per-channel priority and category)
 * and registers new tokens.
 */
class PushService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // Only show a banner if notifications are enabled.
        if (!NotificationHelper.isNotificationsEnabled(this)) return

        val data = message.data
        val knownChannels = NotificationHelper.channels

        // Title/body of a `notification` payload serve as fallbacks when `data` lacks them.
        val fallbackTitle = message.notification?.title
        val fallbackBody = message.notification?.body

        val title = (data["title"]?.takeIf { it.isNotBlank() } ?: fallbackTitle) ?: getString(R.string.app_name)
        val body = data["body"]?.takeIf { it.isNotBlank() } ?: fallbackBody.orEmpty()
        // A missing channel, or one not listed in NotificationHelper.channels, becomes "general",
        // so only listed ids or that literal reach the builder and the priority and category
        // checks.
        val channelId = (data["channel"]?.takeIf { it in knownChannels }) ?: "general"
        val tag = data["tag"]?.takeIf { it.isNotBlank() }
        val url = data["url"]?.takeIf { it.isNotBlank() } ?: "/"

        // Tapping opens MainActivity on the given url.
        val intent = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            putExtra("io.zenbeno.app.URL", url)
            putExtra("channel", channelId)
            if (tag != null) putExtra("tag", tag)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val piFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // The request code is the hash of the tag, or of the url when there is no tag. Messages
        // sharing it reuse one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the
        // newest message's.
        val contentIntent = PendingIntent.getActivity(this, (tag ?: url).hashCode(), intent, piFlags)

        // ── Optional large image, downloaded over HTTPS without redirects and with size limits.
        val imageUrl = data["image"]
        var picture: Bitmap? = null
        if (!imageUrl.isNullOrBlank() && imageUrl.startsWith("https://")) {
            try {
                val conn = URL(imageUrl).openConnection() as HttpURLConnection
                conn.connectTimeout = 5_000
                conn.readTimeout = 5_000
                conn.instanceFollowRedirects = false
                try {
                    // contentLengthLong is -1 when the server sends no length, which passes this
                    // check; the read loop below then enforces the cap on the actual bytes.
                    if (conn.responseCode == HttpURLConnection.HTTP_OK && conn.contentLengthLong <= MAX_IMAGE_BYTES) {
                        val buf = ByteArrayOutputStream()
                        val chunk = ByteArray(16_384)
                        conn.inputStream.use { input ->
                            while (buf.size() < MAX_IMAGE_BYTES + 1) {
                                // Each read asks for at most the bytes still needed to reach
                                // MAX_IMAGE_BYTES + 1. For example, a 3 MiB body stops at
                                // 2,097,153 bytes, and that one extra byte is what lets the size
                                // check below reject it.
                                val n = input.read(chunk, 0, minOf(chunk.size, (MAX_IMAGE_BYTES + 1 - buf.size()).toInt()))
                                if (n < 0) break
                                buf.write(chunk, 0, n)
                            }
                        }
                        val bytes = buf.toByteArray()
                        if (bytes.size <= MAX_IMAGE_BYTES) {
                            // decodeByteArray returns null for bytes it cannot decode, so picture
                            // stays null and the notification falls back to BigTextStyle.
                            picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        }
                    }
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                // Image download failed — fall back to a text-only notification.
            }
        }

        val builder = NotificationCompat.Builder(this, channelId).apply {
            setSmallIcon(R.drawable.ic_notification)
            setColor(this@PushService.getColor(R.color.brand))
            setContentTitle(title)
            setContentText(body)
            setStyle(
                if (picture == null) {
                    NotificationCompat.BigTextStyle().bigText(body)
                } else {
                    NotificationCompat.BigPictureStyle().bigPicture(picture)
                        .setSummaryText(body)
                }
            )
            picture?.let { setLargeIcon(it) }
            setContentIntent(contentIntent)
            setAutoCancel(true)
            setPriority(
                if (channelId == "wins")
                    NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT
            )
            setCategory(
                if (channelId == "promotions")
                    NotificationCompat.CATEGORY_PROMO else NotificationCompat.CATEGORY_MESSAGE
            )
        }

        // Post through NotificationManagerCompat; untagged notifications get a time-based id.
        val note = builder.build()
        val compat = NotificationManagerCompat.from(this)
        // A tagged message uses id 0, so a later message with the same tag replaces it. An
        // untagged message takes the millisecond clock reduced below Int.MAX_VALUE, which gives
        // each one its own id so earlier notifications are not overwritten.
        val id = if (tag == null) (System.currentTimeMillis() % Int.MAX_VALUE).toInt() else 0
        compat.notify(tag, id, note)
    }

    override fun onNewToken(token: String) {
        // Store the new token, clear the registration marker and register again.
        applicationContext.getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit()
            .putString("push_token", token).apply()
        // Passing null to putString is the same as removing the "registered" key.
        applicationContext.getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit()
            .putString("registered", null).apply()
        TopicSubscriptions.syncTopics(this, true)
        PushRegistrations.registerPushDevice(this)
    }

    companion object {
        /** Cap the downloaded large image so a huge push can't exhaust memory. */
        private const val MAX_IMAGE_BYTES = 2 * 1024 * 1024
    }
}
