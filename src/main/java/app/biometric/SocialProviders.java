package app.biometric;

import java.util.Set;

/** Social login providers supported by the app. */
public abstract class SocialProviders {
    /**
     * Only these two names. The set is built once, when the class loads.
     */
    public static final Set<String> socialProviders = v.c_2.w(new String[]{"google", "telegram"});
}
