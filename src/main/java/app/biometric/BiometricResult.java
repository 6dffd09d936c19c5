package app.biometric;

/** The result of a device login: LoginSecret, LoginToken (a failure reason) or BiometricCancelled. */
public interface BiometricResult {
}
