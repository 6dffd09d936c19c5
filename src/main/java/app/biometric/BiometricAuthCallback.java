package app.biometric;

import javax.crypto.Cipher;
import androidx.biometric.BiometricPrompt;
import kotlinx.coroutines.CancellableContinuation;

/**
 * Turns prompt callbacks into a single BiometricOutcome for the waiting session.
 */
public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final CancellableContinuation<? super BiometricOutcome> session;

    public BiometricAuthCallback(CancellableContinuation<? super BiometricOutcome> session) {
        this.session = session;
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Cipher authenticatedCipher;
        BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
        if (cryptoObject != null) {
            authenticatedCipher = cryptoObject.getCipher();
        } else {
            authenticatedCipher = null;
        }
        // Resume only while the waiting call is still pending
        if (this.session.isActive()) {
            CancellableContinuation<? super BiometricOutcome> promptSession = this.session;
            BiometricOutcome outcome;
            // A success that carries no cipher still resumes the session, but as
            // DeniedResult("failed").
            if (authenticatedCipher != null) {
                outcome = new AesCipherHandle(authenticatedCipher);
            } else {
                outcome = new DeniedResult("failed");
            }
            promptSession.resumeWith(outcome);
        }
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        String reason;
        // Once the session has resumed, later errors are ignored.
        if (this.session.isActive()) {
            CancellableContinuation<? super BiometricOutcome> promptSession = this.session;
            switch (errorCode) {
                case 1:
                case 11:
                case 12:
                case 15:
                    reason = "unavailable";
                    break;
                case 5:
                case 10:
                case 13:
                    reason = "cancelled";
                    break;
                // Any error code not listed above maps to "failed".
                default:
                    reason = "failed";
                    break;
            }
            promptSession.resumeWith(new DeniedResult(reason));
        }
    }
}
