package io.zenbeno.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView with a WebView class loader that holds the support-library host stand-in
 * (org.chromium.support_lib_glue.SupportLibReflectionUtil in stubs/). Set in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowWebViewHost extends ShadowWebView {
    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return WebView.class.getClassLoader();
    }

    /** FileChooserParams.parseResult, which Robolectric lacks; as the WebView's, it reads only getData(). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class FileChooserParamsHost {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent intent) {
            Uri uri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
            return uri == null ? null : new Uri[]{uri};
        }
    }
}
