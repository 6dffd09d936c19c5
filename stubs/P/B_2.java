package P;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

/** Stands for androidx.biometric.BiometricPrompt. */
public final class B_2 {
    public final BiometricPrompt prompt;

    public B_2(FragmentActivity activity, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        this.prompt = new BiometricPrompt(activity, executor, callback);
    }
}
