package app.biometric;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public final class CreateCipher extends t1.f_2 implements z1.p_2 {

    @Override
    public final Object d(Object obj, Object obj1) {
        return ((CreateCipher) g(obj, (r1.c_2) obj1)).i(p1.h.c);
    }

    @Override
    public final r1.c_2 g(Object obj, r1.c_2 continuation) {
        return new CreateCipher(continuation);
    }

    @Override
    public final Object i(Object result) {
        Q1.b_2.J(result);
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE, using a key from DeviceLogin.createKey.
            cipher.init(1, DeviceLogin.createKey());
        } catch (GeneralSecurityException e) {
            // Any GeneralSecurityException yields null, not an exception, so callers must check
            // for null.
            cipher = null;
        }
        return cipher;
    }

    public CreateCipher(r1.c_2 continuation) {
        super(continuation);
    }

}
