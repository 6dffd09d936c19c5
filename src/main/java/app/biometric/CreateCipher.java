/*
 * Creates an AES/GCM cipher set up for encryption with a key from DeviceLogin.createKey and
 * returns it as the lambda's result. Any GeneralSecurityException during lookup or init makes the
 * result null instead, so callers must handle null; other exceptions still propagate.
 */
package app.biometric;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CreateCipher extends SuspendLambda implements Function2<Object, Object, Object> {

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Unlike the Unit-returning lambdas, invoke returns the body's value, which is the cipher
        // or null.
        return ((CreateCipher) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new CreateCipher(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE, using a key from DeviceLogin.createKey.
            cipher.init(1, DeviceLogin.createKey());
        } catch (GeneralSecurityException e) {
            cipher = null;
        }
        return cipher;
    }

    public CreateCipher(Continuation continuation) {
        super(2, continuation);
    }

}
