package app.biometric;

public final class SuspendStateMachine extends t1.b_2 {
   public A1.j_2 state;
   public DeviceLoginKey scope;
   public Object input;
   public String label;
   public DeviceLogin host;
   public int suspendFlags;
   public Object result;

   public SuspendStateMachine(r1.c_2 completion) {
      super(completion);
   }

   @Override
   public final Object i(Object result) {
      this.result = result;
      // Setting the top bit marks this object as a resumption before it is handed back to
      // loginWithDevice.
      this.suspendFlags |= Integer.MIN_VALUE;
      DeviceLogin login = DeviceLogin.instance;
      return DeviceLogin.loginWithDevice(null, null, this);
   }
}
