package app.biometric;

/** The result of a biometric prompt: AesCipherHandle or DeniedResult. */
public interface BiometricOutcome {
}
