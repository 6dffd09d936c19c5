/*
 * Continuation for DeviceLogin.loginWithDevice. Its fields keep that function's locals across
 * suspension, and invokeSuspend stores the result and re-enters the function.
 */
package app.biometric;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class SuspendStateMachine extends ContinuationImpl {
   public Ref.BooleanRef invalidated;
   public DeviceLoginKey storedLogin;
   public Object activity;
   public String title;
   public DeviceLogin host;
   public int suspendFlags;
   public Object result;

   public SuspendStateMachine(Continuation completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks the call as a resume rather than a fresh start.
      this.suspendFlags |= Integer.MIN_VALUE;
      return DeviceLogin.loginWithDevice(null, null, this);
   }
}
