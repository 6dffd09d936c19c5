package messaging;

import app.biometric.AppStateBridge;

/**
 * The app's "QLApp" message listener: it holds the AppStateBridge (delegate) that
 * MultiRoleHolder.onPostMessage hands each page message to.
 */
public final class MessageListenerAdapter {
    public final AppStateBridge delegate;

    public MessageListenerAdapter(AppStateBridge delegate) {
        this.delegate = delegate;
    }
}
