package j1;

import androidx.biometric.BiometricPrompt;

/** Stands for androidx.biometric.BiometricPrompt.CryptoObject: b is getCipher(). */
public final class x_2 {
    public final Object b;

    public x_2(BiometricPrompt.CryptoObject crypto) {
        this.b = crypto.getCipher();
    }
}
