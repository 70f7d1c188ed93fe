/*
 * Drives ListenService one poll at a time. It starts the service, waits for its own timer threads
 * to end and then calls the private showscreenLoad directly. foreground() fakes usage stats to
 * choose which app the service sees in front, and lockApp() writes PIN rows into the applock
 * table. Overlays are read from the shadow window manager, and reminders from the activities the
 * service started. The checks cover the foreground notification, per-app open counts, usage and
 * PIN overlays, and ReminderActivity intents after set poll counts.
 */
package com.ralretra.dualmessengerlite;

import android.app.Dialog;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.activity.ReminderActivity;
import com.ralretra.dualmessengerlite.service.ListenService;
import com.ralretra.dualmessengerlite.utils.Contain;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.utils.SharedPrefs;
import com.ralretra.dualmessengerlite.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ListenService's notification, open counts, overlays and reminders, polled by hand. */
public class ListenServiceTest extends AppTestBase {
    private ServiceController<ListenService> controller;
    private ListenService service;

    /** Starts the service, then stops its timer thread so the test drives each poll. */
    private void start() throws Exception {
        // Taking a snapshot of the threads first means only threads created by starting the
        // service are joined below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        controller = Robolectric.buildService(ListenService.class).create().startCommand(0, 1);
        service = controller.get();
        call("resetAll");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer threads are named "Timer-N". The join waits up to 5 s for each new
            // one to end, so no background poll races the polls the test makes.
            if (!before.contains(t) && t.getName().startsWith("Timer")) t.join(5000);
        }
        // Clearing the current app and the global open total makes counts start at zero, so a
        // single open reads as 100%.
        new SharedPre(service).putappcurrent("");
        Contain.ALL_TIME_OPEN_APP = 0;
    }

    @After
    public void stop() {
        if (controller != null) controller.destroy();
    }

    private void call(String method) throws Exception {
        Method m = ListenService.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(service);
    }

    private void poll(int times) throws Exception {
        // Each call is one poll. idle() then runs the main-looper work those polls posted, such as
        // adding overlays.
        for (int i = 0; i < times; i++) call("showscreenLoad");
        idle();
    }

    /** Makes pkg the most recently used app. */
    static void foreground(String pkg, long lastUsed) {
        UsageStatsManager usage = (UsageStatsManager) App.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        // Only lastTimeUsed is varied, so later calls must pass larger values (1000, 1500, 2000,
        // ...) to become the newest app. A time span from 0 to Long.MAX_VALUE keeps the record
        // inside any query window.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(lastUsed).build());
    }

    static void lockApp(String name, String pkg, String pin) {
        SQLiteDatabase db = Utils.loadDB("applist.db", App.getContext());
        // The values bind positionally to the applock columns: name, package, the literals 0 and
        // 'true', then the PIN.
        db.execSQL("INSERT INTO applock VALUES (?, ?, 0, 'true', ?)", new Object[]{name, pkg, pin});
        db.close();
    }

    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View onlyOverlay() {
        // Fails unless exactly one overlay view is attached.
        assertEquals(1, overlays().size());
        return overlays().get(0);
    }

    private Intent started() {
        // Pops the next started activity, or returns null when there is none.
        return shadowOf(service).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceCountsOpensShowsTheUsageOverlayAndRemindsAfter30Minutes() throws Exception {
        App app = App.getContext();
        // Starting the app launched the service; the boot broadcast below must launch it again.
        assertEquals(ListenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(ListenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        installApp("com.whatsapp", "WhatsApp");
        grantOverlayAndUsageAccess();
        start();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Your all in one Messenger app", notification.extras.getString(Notification.EXTRA_TITLE));

        SharedPrefs.getInstance().put("com.whatsapp", 1);
        foreground("com.whatsapp", 1000);
        // One poll with WhatsApp in front counts one open out of one, hence the "100%" text.
        poll(1);
        assertEquals(1, new SharedPre(app).gettimeopenapp("com.whatsapp"));
        View usage = onlyOverlay();
        assertEquals("Open 1 Time ( 100% )", text(usage, R.id.tvAppName));
        usage.findViewById(R.id.btnSkip).performClick();
        assertTrue(overlays().isEmpty());

        // 1799 polls after the first give no reminder and the 1800th does, with time 30. That is
        // 30 minutes at one poll per second, for stored level 1.
        poll(1799);
        assertNull(started());
        poll(1);
        Intent reminder = started();
        assertEquals(ReminderActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals("com.whatsapp", reminder.getStringExtra("data"));
        assertEquals(30, reminder.getIntExtra("time", 0));
        // Staying in the same app across polls does not count another open.
        assertEquals(1, new SharedPre(app).gettimeopenapp("com.whatsapp"));

        Robolectric.buildActivity(ReminderActivity.class, reminder).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.findViewById(android.R.id.content), R.id.tv1).startsWith("You have used WhatsApp for 30 minutes."));
    }

    /** A locked app gets the PIN overlay (a social one after its usage overlay); only the right PIN removes it. */
    @Test
    public void lockedAppsGetThePinOverlayUntilTheRightPin() throws Exception {
        installApp("com.whatsapp", "WhatsApp");
        grantOverlayAndUsageAccess();
        lockApp("Bank", "com.example.bank", "4321");
        lockApp("WhatsApp", "com.whatsapp", "1234");
        start();

        foreground("com.example.bank", 1000);
        poll(1);
        View lock = onlyOverlay();
        assertEquals("Enter passcode Bank app!", text(lock, R.id.textView));
        // A wrong PIN leaves the overlay attached.
        AppLockTest.typePin(lock, "1111");
        assertEquals(1, overlays().size());
        AppLockTest.typePin(lock, "4321");
        assertTrue(overlays().isEmpty());
        // Polling again with the unlocked app still in front does not show the lock again.
        poll(1);
        assertTrue(overlays().isEmpty());

        // The app's own package in front shows nothing. It is neither stored as the current app
        // nor counted (checked below).
        foreground("com.ralretra.dual.messenger.lite", 1500);
        poll(1);
        assertTrue(overlays().isEmpty());
        assertEquals("com.example.bank", new SharedPre(service).getappcurrent());

        foreground("com.whatsapp", 2000);
        poll(1);
        // A locked social app first gets its usage overlay; skipping it brings up the PIN overlay.
        onlyOverlay().findViewById(R.id.btnSkip).performClick();
        lock = onlyOverlay();
        assertNotNull(lock.findViewById(R.id.pin_lock_view));
        AppLockTest.typePin(lock, "1234");
        assertTrue(overlays().isEmpty());
        assertEquals(1, new SharedPre(service).gettimeopenapp("com.example.bank"));
        assertEquals(0, new SharedPre(service).gettimeopenapp("com.ralretra.dual.messenger.lite"));
    }

    /** An overlay still showing when the next app opens is closed with its countdown; the new one counts 20 s. */
    @Test
    public void aNewOverlayReplacesTheOneStillShowing() throws Exception {
        installApp("com.whatsapp", "WhatsApp");
        installApp("com.viber.voip", "Viber");
        grantOverlayAndUsageAccess();
        lockApp("Bank", "com.example.bank", "4321");
        lockApp("Mail", "com.example.mail", "5678");
        start();

        foreground("com.whatsapp", 1000);
        poll(1);
        foreground("com.viber.voip", 2000);
        poll(1);
        // WhatsApp and Viber have one open each, so Viber's share is 1 of 2, or 50%.
        assertEquals("Open 1 Time ( 50% )", text(onlyOverlay(), R.id.tvAppName));
        // The new overlay's countdown reads 1 at 19.5 s and the overlay is gone by 20.5 s, a 20 s
        // countdown.
        ShadowLooper.idleMainLooper(19500, TimeUnit.MILLISECONDS);
        assertEquals("1", text(onlyOverlay(), R.id.tvTimeSkip));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(overlays().isEmpty());

        // Bank's PIN overlay, still showing, is replaced by Mail's, so only Mail's PIN clears the
        // screen.
        foreground("com.example.bank", 3000);
        poll(1);
        foreground("com.example.mail", 4000);
        poll(1);
        View lock = onlyOverlay();
        assertEquals("Enter passcode Mail app!", text(lock, R.id.textView));
        AppLockTest.typePin(lock, "5678");
        assertTrue(overlays().isEmpty());
    }

    /** Reminders fire at 1800/3600/7200 polls only when the app's stored level is 1/2/3; a switch restarts the count. */
    @Test
    public void remindersFollowTheStoredLevel() throws Exception {
        grantOverlayAndUsageAccess();
        start();
        foreground("com.example.game", 1000);
        poll(1);
        // Each case holds the stored level, the poll count reached and the expected time extra (0
        // for no reminder). {2, 3600, 60}: level 2 fires 60 at poll 3600. {1, 3600, 0}: level 1
        // fires only at 1800, so nothing fires here.
        int[][] cases = {{2, 3600, 60}, {3, 7200, 120}, {1, 3600, 0}, {3, 1800, 0}, {0, 1800, 0}};
        for (int[] c : cases) {
            SharedPrefs.getInstance().put("com.example.game", c[0]);
            // Setting ticksInApp one short of the target makes the next single poll reach it.
            setField(ListenService.class, service, "ticksInApp", c[1] - 1L);
            poll(1);
            Intent reminder = started();
            assertEquals(c[2], reminder == null ? 0 : reminder.getIntExtra("time", 0));
        }

        SharedPrefs.getInstance().put("com.example.game", 1);
        // Without a restart, 1000 ticks plus the 800 polls below would pass 1800. A switch to
        // another app and back leaves about 800, so no level-1 reminder fires.
        setField(ListenService.class, service, "ticksInApp", 1000L);
        foreground("com.example.other", 2000);
        poll(1);
        foreground("com.example.game", 3000);
        poll(800);
        assertNull(started());
    }
}
