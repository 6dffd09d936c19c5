package io.zenbeno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;

/** The start: App, then MainActivity with a launch intent. Run alone, it is the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start().install();
        Host.boot();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void startsAppAndLoadsTheStartPage() {
        App app = (App) RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (NotificationChannel channel : nm.getNotificationChannels()) {
            System.out.println("channel " + channel.getId() + " \"" + channel.getName() + "\" importance " + channel.getImportance());
        }
        assertEquals(4, nm.getNotificationChannels().size());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("wins").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm.getNotificationChannel("general").getImportance());

        String[] ids = {"results", "tickets", "deposit"};
        String[] paths = {"/lottery/results", "/lottery/tickets", "/cashier"};
        for (ShortcutInfoCompat s : ShortcutManagerCompat.getDynamicShortcuts(app)) {
            Intent intent = s.getIntent();
            System.out.println("shortcut " + s.getId() + " \"" + s.getShortLabel() + "\" -> " + intent.getStringExtra("io.zenbeno.app.SHORTCUT"));
            assertEquals(ids[s.getRank()], s.getId());
            assertEquals(paths[s.getRank()], intent.getStringExtra("io.zenbeno.app.SHORTCUT"));
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        }
        assertEquals(3, ShortcutManagerCompat.getDynamicShortcuts(app).size());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("MainActivity loaded " + loaded);
        assertEquals("https://app.example/?source=app", loaded);
        // The start also asks the app's server for an update.
        Host.await(() -> app.getSharedPreferences("zenbeno", 0).getLong("last_update_check", 0) > 0);
        assertTrue(activity.getSharedPreferences("zenbeno", 0).contains("last_update_check"));
        System.out.println("update check done against " + server.origin());
    }

    @Test
    public void startsWhenTheShortcutsCannotBePublished() {
        App app = (App) RuntimeEnvironment.getApplication();
        try (MockedStatic<ShortcutManagerCompat> shortcuts = mockStatic(ShortcutManagerCompat.class)) {
            shortcuts.when(() -> ShortcutManagerCompat.setDynamicShortcuts(any(), any())).thenThrow(new IllegalStateException("rate limited"));
            app.onCreate();
            shortcuts.verify(() -> ShortcutManagerCompat.setDynamicShortcuts(any(), any()));
        }
    }
}
