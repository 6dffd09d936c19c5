package webcompat;

import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;

/** Stands for androidx.webkit.internal.WebViewFeatureInternal. */
public final class WebViewFeatures {
    public static final ApiFeature ALGORITHMIC_DARKENING = WebViewFeatureInternal.ALGORITHMIC_DARKENING;
    public static final ApiFeature WEB_MESSAGE_LISTENER = WebViewFeatureInternal.WEB_MESSAGE_LISTENER;

    private WebViewFeatures() {
    }
}
