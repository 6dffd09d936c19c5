package textview;

import android.widget.TextView;

/** Stands for AppCompat's emoji TextView helper. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class TextViewHelper {
    public final TextView view;

    public TextViewHelper(TextView view) {
        this.view = view;
    }
}
