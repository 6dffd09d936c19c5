package tabs;

import android.content.Intent;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

/** Stands for androidx.browser.customtabs.CustomTabsIntent: its intent and start animation bundle. */
public final class TabIntentPair {
    public final Intent intent;
    public final Bundle startAnimationBundle;

    public TabIntentPair(CustomTabsIntent tabs) {
        this.intent = tabs.intent;
        this.startAnimationBundle = tabs.startAnimationBundle;
    }
}
