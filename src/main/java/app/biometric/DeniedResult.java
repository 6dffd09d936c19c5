/*
 * Failure outcome with a reason such as unavailable, cancelled or failed.
 */
package app.biometric;

public final class DeniedResult implements BiometricOutcome {
    public final String reason;

    public DeniedResult(String reason) {
        this.reason = reason;
    }
}
