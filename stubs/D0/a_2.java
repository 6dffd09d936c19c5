package D0;

import androidx.biometric.BiometricPrompt;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stands for androidx.biometric.BiometricPrompt.AuthenticationCallback (r is onAuthenticationSucceeded,
 * q is onAuthenticationError), and for kotlin.io.FilesKt's writeTextImpl (B), which R8 merged here.
 */
public abstract class a_2 extends BiometricPrompt.AuthenticationCallback {
    public static void B(OutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }

    public void r(n.r_2 result) {
    }

    public void q(int errorCode, CharSequence errString) {
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        r(new n.r_2(result));
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        q(errorCode, errString);
    }
}
