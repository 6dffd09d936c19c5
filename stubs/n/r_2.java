package n;

import androidx.biometric.BiometricPrompt;

/** Stands for androidx.biometric.BiometricPrompt.AuthenticationResult: a is getCryptoObject(). */
public final class r_2 {
    public final j1.x_2 a;

    public r_2(BiometricPrompt.AuthenticationResult result) {
        BiometricPrompt.CryptoObject crypto = result.getCryptoObject();
        this.a = crypto == null ? null : new j1.x_2(crypto);
    }
}
