/*
 * A BiometricResult that wraps one secret string as value.
 */
package app.biometric;

public final class LoginSecret implements BiometricResult {
    public final String value;

    public LoginSecret(String value) {
        this.value = value;
    }
}
