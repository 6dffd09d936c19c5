/*
 * Coroutine body that prepares an AES-GCM cipher for decrypting a stored device login. It fetches
 * the device key from DeviceLogin, decodes the Base64 IV kept in the DeviceLoginKey and
 * initialises the cipher in decrypt mode with a 128-bit tag. The caller gets the ready cipher or
 * null, and the shared BooleanRef tells whether that null means the stored login can no longer be
 * opened.
 */
package app.biometric;

import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CoroutineScope;

public final class CipherLoader extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Shared with the caller: set to true when the key is missing or permanently unusable, and
    * never cleared here.
    */
   public final Ref.BooleanRef keyState;
   public final DeviceLoginKey payload;

   public CipherLoader(Ref.BooleanRef keyState, DeviceLoginKey payload, Continuation completion) {
      super(2, completion);
      this.keyState = keyState;
      this.payload = payload;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((CipherLoader) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      Ref.BooleanRef keyState = this.keyState;
      DeviceLoginKey payload = this.payload;
      return new CipherLoader(keyState, payload, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Ref.BooleanRef invalidated = this.keyState;
      ResultKt.throwOnFailure(result);
      Cipher cipher = null;
      try {
         // A null key is treated like an invalidated one and sets the flag.
         SecretKey key = DeviceLogin.getDeviceKey();
         if (key == null) {
            invalidated.element = true;
         } else {
            Cipher decryptCipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV must be the one used at encryption, and NO_WRAP matches Base64 text without
            // line breaks.
            byte[] iv = Base64.decode(this.payload.iv, Base64.NO_WRAP);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            cipher = decryptCipher;
         }
      } catch (Exception e) {
         // a key that can no longer be used marks the stored login as invalid
         if (e instanceof KeyPermanentlyInvalidatedException || e instanceof UnrecoverableKeyException) {
            invalidated.element = true;
         }
      }
      // A null result with keyState.element unset means a passing failure. Other exceptions do not mark
      // the login invalid.
      return cipher;
   }
}
