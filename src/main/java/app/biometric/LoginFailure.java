package app.biometric;

/**
 * A device login that failed, with the reason: "unavailable", "cancelled" or "failed".
 */
public final class LoginFailure implements BiometricResult {
    public final String value;

    public LoginFailure(String value) {
        this.value = value;
    }
}
