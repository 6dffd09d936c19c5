package compat;

import android.net.Uri;
import android.os.Bundle;

/** Stands for androidx.core.view.ContentInfoCompat.BuilderCompat. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public interface ContentBuilder {
    void setExtras(Bundle extras);

    ContentPayload build();

    void setLinkUri(Uri linkUri);

    void setSource(int source);
}
