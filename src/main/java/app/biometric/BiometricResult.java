package app.biometric;

/** The result of a device login: LoginSecret, LoginFailure or LoginInvalidated. */
public interface BiometricResult {
}
