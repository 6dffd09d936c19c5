/*
 * Turns BiometricPrompt callbacks into a single BiometricOutcome that resumes the coroutine
 * waiting in session. A success that carries a cipher yields AesCipherHandle, while every error,
 * and a success without a CryptoObject, yields DeniedResult with a reason string. Each callback
 * resumes only while session is active, so a callback after completion or cancellation is dropped.
 */
package app.biometric;

import androidx.biometric.BiometricPrompt;

import javax.crypto.Cipher;

import kotlinx.coroutines.CancellableContinuation;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final CancellableContinuation<? super BiometricOutcome> session;

    public BiometricAuthCallback(CancellableContinuation<? super BiometricOutcome> session) {
        this.session = session;
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Cipher authenticatedCipher;
        // A prompt started without a CryptoObject gives null here, which is reported as "failed"
        // below.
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
        if (this.session.isActive()) {
            CancellableContinuation<? super BiometricOutcome> promptSession = this.session;
            // Hardware or enrollment problems map to "unavailable" and user or system cancellation
            // to "cancelled"; any other code, such as a lockout, falls to "failed". errString is
            // not passed on.
            switch (errorCode) {
                case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                case BiometricPrompt.ERROR_NO_BIOMETRICS:
                case BiometricPrompt.ERROR_HW_NOT_PRESENT:
                case BiometricPrompt.ERROR_SECURITY_UPDATE_REQUIRED:
                    reason = "unavailable";
                    break;
                case BiometricPrompt.ERROR_CANCELED:
                case BiometricPrompt.ERROR_USER_CANCELED:
                case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                    reason = "cancelled";
                    break;
                default:
                    reason = "failed";
                    break;
            }
            promptSession.resumeWith(new DeniedResult(reason));
        }
    }
}
