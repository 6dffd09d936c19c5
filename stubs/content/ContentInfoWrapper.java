package content;

import android.view.ContentInfo;

/** Stands for androidx.core.view.ContentInfoCompat.Compat31Impl. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public class ContentInfoWrapper {
    public final ContentInfo info;

    public ContentInfoWrapper(ContentInfo info) {
        this.info = info;
    }
}
