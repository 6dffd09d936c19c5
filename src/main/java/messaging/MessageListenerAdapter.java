package messaging;

/**
 * The app's "QLApp" message listener: it holds the AppStateBridge (delegate) that
 * MultiRoleHolder.onPostMessage hands each page message to.
 */
public final class MessageListenerAdapter {
    public final int kind;
    public final Object delegate;

    public MessageListenerAdapter(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }
}
