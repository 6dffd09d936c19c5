package app.biometric;

/**
 * Wraps a token string exactly as it was given.
 */
public final class LoginToken implements BiometricResult {
    public final String value;

    public LoginToken(String value) {
        this.value = value;
    }
}
