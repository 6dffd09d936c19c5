package async;

import org.json.JSONObject;

import app.biometric.AppStateBridge;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** The bound reference appState::post handed to the biometric flows: sends a message to the page. */
@SuppressWarnings("rawtypes")
public final class PostReference extends FunctionReferenceImpl implements Function1 {
    public PostReference(int arity, Object receiver, Class<?> owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public Object invoke(Object json) {
        ((AppStateBridge) getBoundReceiver()).postToWebView((JSONObject) json);
        return kotlin.Unit.INSTANCE;
    }
}
