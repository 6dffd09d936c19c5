package compat;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Stands for the posted showSoftInput of androidx.core.view.SoftwareKeyboardControllerCompat (kind 0). */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class FocusRunnable implements Runnable {
    public final int kind;
    public final View view;

    public FocusRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }
}
