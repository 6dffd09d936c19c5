package browser;

import androidx.browser.customtabs.CustomTabsIntent;

import tabs.TabIntentPair;

/** Stands for androidx.browser.customtabs.CustomTabsIntent.Builder. */
public final class CustomTabsBuilder {
    private final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

    public TabIntentPair build() {
        return new TabIntentPair(builder.build());
    }
}
