package app.biometric;

import java.util.Set;

import kotlin.collections.SetsKt;

/** Social login providers supported by the app. */
public abstract class SocialProviders {
    /**
     * Only these two names. The set is built once, when the class loads.
     */
    public static final Set<String> socialProviders = SetsKt.setOf(new String[]{"google", "telegram"});
}
