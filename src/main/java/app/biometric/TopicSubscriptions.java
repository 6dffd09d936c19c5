package app.biometric;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class TopicSubscriptions {
    public static final M1.a_2 scope = I1.s_2.a(Q1.b_2.z(I1.s_2.b(), O1.d_2.c));

    /**
     * Subscribes to the brand's "all" topic and sets each optional topic from preferences. force
     * reapplies even when nothing changed.
     */
    public static void applyTopics(Context context, boolean force) {
        // Nothing happens without a push target or a saved brand slug.
        if (!hasPushTargets(context)) {
            return;
        }
        String brandSlug = context.getApplicationContext().getSharedPreferences("zenbeno", 0).getString("brand_slug", null);
        if (brandSlug == null) {
            return;
        }
        // fingerprint of the applied state; an unchanged state is skipped unless forced
        String applied = brandSlug + '|' + context.getApplicationContext().getSharedPreferences("zenbeno", 0).getString("push_token", null) + '|' + v.c_2.y(context, "results") + '|' + v.c_2.y(context, "promotions");
        if (force || !Objects.equals(context.getApplicationContext().getSharedPreferences("zenbeno", 0).getString("topics_applied", null), applied)) {
            // The fingerprint is saved before the requests are issued, so a failed request is not
            // retried until the state changes or force is set.
            context.getApplicationContext().getSharedPreferences("zenbeno", 0).edit().putString("topics_applied", applied).apply();
            FirebaseMessaging firebaseMessaging;
            synchronized (FirebaseMessaging.class) {
                firebaseMessaging = FirebaseMessaging.getInstance(O0.g_2.b());
            }
            // The "all" topic is always requested with 0.
            String allTopic = topicName(brandSlug, "all");
            j1.o_2 allRequest = new j1.o_2(allTopic, 0);
            N0.r_2 topicsTask = firebaseMessaging.h_2;
            N0.q_2 executor = N0.j_2.a;
            N0.r_2 chainedTask = new N0.r_2();
            N0.m_2 continuation = new N0.m_2(executor, allRequest, chainedTask);
            topicsTask.b.e(continuation);
            topicsTask.n();
            for (String kind : (List<String>) q1.g_2.z(new String[]{"results", "promotions"})) {
                String topic = topicName(brandSlug, kind);
                // an enabled topic is requested with 0, a disabled one with 1
                if (context.getApplicationContext().getSharedPreferences("zenbeno", 0).getBoolean("topic_".concat(kind), true)) {
                    j1.o_2 topicRequest = new j1.o_2(topic, 0);
                    N0.r_2 kindTask = firebaseMessaging.h_2;
                    N0.q_2 kindExecutor = N0.j_2.a;
                    N0.r_2 kindChainedTask = new N0.r_2();
                    N0.m_2 kindContinuation = new N0.m_2(kindExecutor, topicRequest, kindChainedTask);
                    kindTask.b.e(kindContinuation);
                    kindTask.n();
                } else {
                    j1.o_2 topicRequest2 = new j1.o_2(topic, 1);
                    N0.r_2 kindTask2 = firebaseMessaging.h_2;
                    N0.q_2 kindExecutor2 = N0.j_2.a;
                    N0.r_2 kindChainedTask2 = new N0.r_2();
                    N0.m_2 kindContinuation2 = new N0.m_2(kindExecutor2, topicRequest2, kindChainedTask2);
                    kindTask2.b.e(kindContinuation2);
                    kindTask2.n();
                }
            }
        }
    }

    public static boolean hasPushTargets(Context context) {
        ArrayList list;
        synchronized (O0.g_2.j) {
            // Copied under the lock so the emptiness check does not race concurrent changes.
            list = new ArrayList<>(O0.g_2.k.values());
        }
        return !list.isEmpty();
    }

    /**
     * Example: slug "Quick Lotto!" and kind "results" give "ZenbeNo~results"; an empty slug
     * gives "~results".
     */
    public static String topicName(String slug, String kind) {
        StringBuilder sb = new StringBuilder();
        int length = slug.length();
        for (int i2 = 0; i2 < length; i2++) {
            char ch = slug.charAt(i2);
            // keep only characters allowed in topic names
            if ('a' <= ch && ch < '{' || 'A' <= ch && ch < '[' || '0' <= ch && ch < ':' || H1.c_2.J("-_.~%", ch, false, 2) >= 0) {
                sb.append(ch);
            }
        }
        return sb.toString() + "~" + kind;
    }
}
