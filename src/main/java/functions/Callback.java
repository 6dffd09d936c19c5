package functions;

import app.biometric.AppStateBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** The bound reference appState::sendState handed to the biometric flows: pushes the app state. */
@SuppressWarnings("rawtypes")
public final class Callback extends FunctionReferenceImpl implements Function0 {
    public Callback(int arity, Object receiver, Class<?> owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public Object invoke() {
        ((AppStateBridge) getBoundReceiver()).pushAppState();
        return Unit.INSTANCE;
    }
}
