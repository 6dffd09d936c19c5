package webcompat;

import androidx.webkit.internal.WebViewGlueCommunicator;
import androidx.webkit.internal.WebViewProviderFactory;

/** Stands for androidx.webkit.internal.WebViewGlueCommunicator: factory is getFactory(). */
public final class WebViewGlue {
    public static final WebViewProviderFactory factory = WebViewGlueCommunicator.getFactory();

    private WebViewGlue() {
    }
}
