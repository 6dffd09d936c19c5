package fingerprint;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/** Stands for androidx.biometric's Api21Impl.startAnimation. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class DrawableTint {
    private DrawableTint() {
    }

    public static void start(Drawable drawable) {
        if (drawable instanceof Animatable) ((Animatable) drawable).start();
    }
}
