package app.biometric;

import io.zenbeno.app.MainActivity;

public final class MainThreadInvoker implements z1.l_2 {
    public final MainActivity activity;
    public final P.B_2 callback;

    public MainThreadInvoker(MainActivity activity, P.B_2 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object e(Object cause) {
        // Only posts the callback and returns before it runs. The cause is ignored.
        this.activity.runOnUiThread(new C.b_2(10, this.callback));
        return p1.h.c;
    }
}
