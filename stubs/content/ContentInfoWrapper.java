package content;

import android.view.ContentInfo;

import menu.MenuBuilder;

/** Stands for androidx.core.view.ContentInfoCompat.Compat31Impl, and for a menu presenter's bindMenu. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public class ContentInfoWrapper {
    public final ContentInfo info;

    public ContentInfoWrapper(ContentInfo info) {
        this.info = info;
    }

    public void bindMenu(MenuBuilder menu) {
    }
}
