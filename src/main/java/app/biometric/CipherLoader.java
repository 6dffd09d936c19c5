package app.biometric;

import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Builds an AES-GCM decrypt cipher for the stored login. It returns null when no cipher can be
 * made.
 */
public final class CipherLoader extends t1.f_2 implements z1.p_2 {
   public final A1.j_2 keyState;
   public final DeviceLoginKey payload;

   public CipherLoader(A1.j_2 keyState, DeviceLoginKey payload, r1.c_2 completion) {
      super(completion);
      this.keyState = keyState;
      this.payload = payload;
   }

   @Override
   public final Object d(Object scope, Object completion) {
      return ((CipherLoader) this.g((I1.p_2) scope, (r1.c_2) completion)).i(p1.h.c);
   }

   @Override
   public final r1.c_2 g(Object value, r1.c_2 completion) {
      A1.j_2 keyState = this.keyState;
      DeviceLoginKey payload = this.payload;
      return new CipherLoader(keyState, payload, completion);
   }

   @Override
   public final Object i(Object result) {
      A1.j_2 invalidated = this.keyState;
      Q1.b_2.J(result);
      Cipher cipher = null;
      try {
         DeviceLogin login = DeviceLogin.instance;
         SecretKey key = DeviceLogin.getDeviceKey();
         // Without a device key the stored login can never be decrypted, so it is flagged invalid.
         if (key == null) {
            invalidated.a = true;
         } else {
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] iv = Base64.decode(this.payload.iv, Base64.NO_WRAP);
            // The tag is 128 bits. The IV must be the Base64 (NO_WRAP) value saved at encryption
            // time.
            instance.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            cipher = instance;
         }
      } catch (Exception e) {
         // a key that can no longer be used marks the stored login as invalid
         if (e instanceof KeyPermanentlyInvalidatedException || e instanceof UnrecoverableKeyException) {
            invalidated.a = true;
         }
      }
      // A null result with keyState.a unset means a passing failure. Other exceptions do not mark
      // the login invalid.
      return cipher;
   }
}
