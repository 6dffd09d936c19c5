/*
 * Successful biometric outcome carrying the cipher the prompt authenticated.
 */
package app.biometric;

import javax.crypto.Cipher;

public final class AesCipherHandle implements BiometricOutcome {
    public final Cipher cipher;

    public AesCipherHandle(Cipher cipher) {
        this.cipher = cipher;
    }
}
