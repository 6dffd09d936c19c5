package io.zenbeno.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.List;

import app.biometric.CrashHandler;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;

public final class App extends Application {
    // Builds the launcher shortcuts for results, tickets and deposit and publishes them.
    private final void registerShortcuts() {
        // List order sets the rank given below: results 0, tickets 1, deposit 2.
        Iterable specs = CollectionsKt.listOf(new Triple[]{new Triple("results", R.string.shortcut_results, "/lottery/results"),
                new Triple("tickets", R.string.shortcut_tickets, "/lottery/tickets"), new Triple("deposit", R.string.shortcut_deposit, "/cashier")});
        ArrayList shortcuts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(specs, 10));
        int index = 0;
        for (Object item : specs) {
            int nextIndex = index + 1;
            // This only trips if the counter wrapped past Integer.MAX_VALUE, which three specs
            // never reach.
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            Intent[] intents = new Intent[1];
            Triple spec = (Triple) item;
            String id = (String) spec.getFirst();
            int labelRes = ((Integer) spec.getSecond()).intValue();
            String path = (String) spec.getThird();
            ShortcutInfoCompat.Builder shortcut = new ShortcutInfoCompat.Builder(this, id);
            shortcut.setShortLabel(this.getString(labelRes));
            shortcut.setIcon(IconCompat.createWithResource(this, R.mipmap.ic_launcher));
            shortcut.setRank(index);
            // MainActivity receives the spec path, such as "/cashier", under the extra
            // "io.zenbeno.app.SHORTCUT".
            intents[0] = new Intent(this, MainActivity.class).setAction(Intent.ACTION_VIEW)
                    .putExtra("io.zenbeno.app.SHORTCUT", path);
            shortcut.setIntents(intents);
            // build() checks the label and the intents outside the try below, so an empty label
            // throws out of onCreate instead of being caught there.
            shortcuts.add(shortcut.build());
            index = nextIndex;
        }

        // Publishing failures are caught and dropped, so app start continues without shortcuts.
        try {
            ShortcutManagerCompat.setDynamicShortcuts(this, shortcuts);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Context applicationContext = this.getApplicationContext();
        // The current handler is read before it is replaced so CrashHandler is given the previous
        // one. Reversing these lines would lose it.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(defaultHandler, applicationContext));
        NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
        // Re-creating an existing channel id on a later start leaves its importance unchanged and
        // only updates name and description.
        NotificationChannel winsChannel = new NotificationChannel("wins", this.getString(R.string.channel_wins), NotificationManager.IMPORTANCE_HIGH);
        winsChannel.setDescription(this.getString(R.string.channel_wins_desc));
        notificationManager.createNotificationChannel(winsChannel);
        NotificationChannel resultsChannel = new NotificationChannel("results", this.getString(R.string.channel_results), NotificationManager.IMPORTANCE_DEFAULT);
        resultsChannel.setDescription(this.getString(R.string.channel_results_desc));
        notificationManager.createNotificationChannel(resultsChannel);
        NotificationChannel promotionsChannel = new NotificationChannel("promotions", this.getString(R.string.channel_promotions), NotificationManager.IMPORTANCE_DEFAULT);
        promotionsChannel.setDescription(this.getString(R.string.channel_promotions_desc));
        notificationManager.createNotificationChannel(promotionsChannel);
        NotificationChannel generalChannel = new NotificationChannel("general", this.getString(R.string.channel_general), NotificationManager.IMPORTANCE_DEFAULT);
        generalChannel.setDescription(this.getString(R.string.channel_general_desc));
        notificationManager.createNotificationChannel(generalChannel);
        this.registerShortcuts();
    }
}
