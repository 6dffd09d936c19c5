package app.biometric;

import androidx.biometric.BiometricPrompt;

/** Cancels the biometric prompt on the thread it runs on. */
public final class CancelPromptRunnable implements Runnable {
    public final BiometricPrompt prompt;

    public CancelPromptRunnable(BiometricPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void run() {
        prompt.cancelAuthentication();
    }
}
