package io.zenbeno.app;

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
}
