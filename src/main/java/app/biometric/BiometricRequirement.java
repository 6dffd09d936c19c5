/*
 * Three biometric levels, passed with a release into handleChoice.
 */
package app.biometric;

public enum BiometricRequirement {
    NONE,
    OPTIONAL,
    REQUIRED;

    BiometricRequirement() {
    }
}
