/*
 * Keeps Firebase Cloud Messaging topic subscriptions in line with settings in the app's shared
 * preferences. syncTopics reads the brand slug, push token and the results and promotions
 * switches, and skips all work when a stored fingerprint of them is unchanged. Otherwise it
 * subscribes to the brand's all topic and subscribes or unsubscribes the two optional topics;
 * topicName builds each name from the slug.
 */
package app.biometric;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class TopicSubscriptions {
    /**
     * Shared background scope on the IO dispatcher; the SupervisorJob keeps one failed child from
     * cancelling the others.
     */
    public static final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

    public static void syncTopics(Context context, boolean force) {
        // With no initialised FirebaseApp, FirebaseMessaging.getInstance would fail, so nothing is
        // done.
        if (!hasPushTargets(context)) {
            return;
        }
        String brandSlug = context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).getString("brand_slug", null);
        // Topic names need the slug, so without one nothing is subscribed.
        if (brandSlug == null) {
            return;
        }
        // fingerprint of the applied state; an unchanged state is skipped unless forced
        String applied = brandSlug + '|' + context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).getString("push_token", null) + '|' + context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).getBoolean("topic_results", true) + '|' + context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).getBoolean("topic_promotions", true);
        // Example: slug acme, token t1, results on and promotions off give acme|t1|true|false; a
        // missing token shows as null and missing switches as true.
        if (force || !Objects.equals(context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).getString("topics_applied", null), applied)) {
            // The fingerprint is saved first; subscribeToTopic and unsubscribeFromTopic only
            // return Firebase tasks, which are not awaited here.
            context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).edit().putString("topics_applied", applied).apply();
            FirebaseMessaging firebaseMessaging;
            synchronized (FirebaseMessaging.class) {
                firebaseMessaging = FirebaseMessaging.getInstance();
            }
            // The "all" topic is always subscribed.
            String allTopic = topicName(brandSlug, "all");
            firebaseMessaging.subscribeToTopic(allTopic);
            for (String kind : (List<String>) CollectionsKt.listOf(new String[]{"results", "promotions"})) {
                String topic = topicName(brandSlug, kind);
                // an enabled topic is subscribed, a disabled one unsubscribed
                if (context.getApplicationContext().getSharedPreferences("zenbeno", Context.MODE_PRIVATE).getBoolean("topic_".concat(kind), true)) {
                    firebaseMessaging.subscribeToTopic(topic);
                } else {
                    firebaseMessaging.unsubscribeFromTopic(topic);
                }
            }
        }
    }

    public static boolean hasPushTargets(Context context) {
        // getApps lists the Firebase apps initialised in this process; any one of them counts.
        ArrayList apps = new ArrayList<>(FirebaseApp.getApps(context));
        return !apps.isEmpty();
    }

    /**
     * Example: slug "Zenbe No!" and kind "results" give "ZenbeNo~results"; an empty slug
     * gives "~results".
     */
    public static String topicName(String slug, String kind) {
        StringBuilder sb = new StringBuilder();
        int length = slug.length();
        for (int i = 0; i < length; i++) {
            char ch = slug.charAt(i);
            // keep only characters allowed in topic names
            if ('a' <= ch && ch < '{' || 'A' <= ch && ch < '[' || '0' <= ch && ch < ':' || "-_.~%".indexOf(ch) >= 0) {
                sb.append(ch);
            }
        }
        return sb.toString() + "~" + kind;
    }
}
