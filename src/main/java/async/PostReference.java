package async;

import org.json.JSONObject;

import app.biometric.AppStateBridge;

/** The bound reference appState::post handed to the biometric flows: sends a message to the page. */
public final class PostReference extends I1.N_2 {
    public PostReference(int arity, Object receiver, Class<?> owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public Object e(Object json) {
        ((AppStateBridge) getBoundReceiver()).postToWebView((JSONObject) json);
        return kotlin.Unit.INSTANCE;
    }
}
