/*
 * Function that hands the held BiometricPrompt to CancelPromptRunnable on the activity's UI
 * thread.
 */
package app.biometric;

import androidx.biometric.BiometricPrompt;

import io.zenbeno.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MainThreadInvoker implements Function1<Object, Object> {
    public final MainActivity activity;
    public final BiometricPrompt prompt;

    public MainThreadInvoker(MainActivity activity, BiometricPrompt prompt) {
        this.activity = activity;
        this.prompt = prompt;
    }

    @Override
    public final Object invoke(Object cause) {
        // Only posts the cancel and returns before it runs. The cause is ignored.
        this.activity.runOnUiThread(new CancelPromptRunnable(this.prompt));
        // When called on the UI thread, runOnUiThread runs the task at once, before this return;
        // from other threads it is queued.
        return Unit.INSTANCE;
    }
}
