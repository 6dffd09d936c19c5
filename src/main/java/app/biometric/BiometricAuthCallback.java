package app.biometric;

import javax.crypto.Cipher;

/**
 * Turns prompt callbacks into a single BiometricOutcome for the waiting session.
 */
public final class BiometricAuthCallback extends D0.a_2 {
    public final I1.e session;

    public BiometricAuthCallback(I1.e session) {
        this.session = session;
    }

    @Override
    public final void r(n.r_2 result) {
        Cipher authenticatedCipher;
        j1.x_2 cryptoObject = result.a;
        if (cryptoObject != null) {
            authenticatedCipher = (Cipher) cryptoObject.b;
        } else {
            authenticatedCipher = null;
        }
        // Resume only while the waiting call is still pending
        if (I1.e.g.get(this.session) instanceof I1.V_2) {
            I1.e promptSession = this.session;
            BiometricOutcome obj;
            // A success that carries no cipher still resumes the session, but as
            // DeniedResult("failed").
            if (authenticatedCipher != null) {
                obj = new AesCipherHandle(authenticatedCipher);
            } else {
                obj = new DeniedResult("failed");
            }
            promptSession.h(obj);
        }
    }

    @Override
    public final void q(int errorCode, CharSequence errString) {
        String reason;
        // Once the session has resumed, later errors are ignored.
        if (I1.e.g.get(this.session) instanceof I1.V_2) {
            I1.e promptSession = this.session;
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
            promptSession.h(new DeniedResult(reason));
        }
    }
}
