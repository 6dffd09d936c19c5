package D;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

/** Stands for R8's API-31 outline of android.view.ContentInfo.Builder calls. */
// Used only by library code that R8 merged into app.bridge.MultiRoleHolder; the app never calls it.
public final class a_2 {
    private a_2() {
    }

    public static ContentInfo.Builder d(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void i(ContentInfo.Builder builder, int source) {
        builder.setSource(source);
    }

    public static void j(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static void k(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
