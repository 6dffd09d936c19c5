package compat;

import content.ContentInfoWrapper;

/** Stands for androidx.core.view.ContentInfoCompat. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class ContentPayload {
    public final ContentInfoWrapper compat;

    public ContentPayload(ContentInfoWrapper compat) {
        this.compat = compat;
    }
}
