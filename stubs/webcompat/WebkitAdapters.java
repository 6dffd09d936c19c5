package webcompat;

import androidx.webkit.internal.WebViewGlueCommunicator;

/** Stands for the WebView's WebkitToCompatConverterBoundaryInterface, as WebViewGlueCommunicator reaches it. */
public final class WebkitAdapters {
    public static final WebkitAdapters INSTANCE = new WebkitAdapters();

    public final Object converter = WebViewGlueCommunicator.getFactory().getWebkitToCompatConverter();

    private WebkitAdapters() {
    }
}
