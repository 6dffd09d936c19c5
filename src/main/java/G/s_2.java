package G;

import android.webkit.WebView;

/** kind 7: destroys a popup WebView (target) once its first navigation has been handed on. */
public final class s_2 implements Runnable {
    public final int kind;
    public final Object target;

    public s_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((WebView) target).destroy();
    }
}
