package lambdas;

import java.util.Locale;

import app.biometric.DeviceLogin;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * kind 8 formats one byte as two lowercase hex digits. Kinds 2 to 5 end a biometric flow: they free
 * the busy flag that the bridge set when it launched the flow.
 */
@SuppressWarnings("rawtypes")
public final class IndexedLambda implements Function1 {
    public final int kind;

    public IndexedLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        if (kind == 8) {
            return String.format(Locale.ROOT, "%02x", (Byte) value);
        }
        DeviceLogin.busy = false;
        return Unit.INSTANCE;
    }
}
