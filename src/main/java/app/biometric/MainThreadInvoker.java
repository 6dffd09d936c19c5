package app.biometric;

import io.zenbeno.app.MainActivity;
import androidx.biometric.BiometricPrompt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MainThreadInvoker implements Function1<Object, Object> {
    public final MainActivity activity;
    public final BiometricPrompt callback;

    public MainThreadInvoker(MainActivity activity, BiometricPrompt callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object cause) {
        // Only posts the callback and returns before it runs. The cause is ignored.
        this.activity.runOnUiThread(new CancelPromptRunnable(this.callback));
        return Unit.INSTANCE;
    }
}
