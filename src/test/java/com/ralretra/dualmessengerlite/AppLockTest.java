package com.ralretra.dualmessengerlite;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.utils.InstallApps;
import com.ralretra.dualmessengerlite.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lock list, its permission checks and PinLockFragment's three modes. */
public class AppLockTest extends AppTestBase {

    static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** Taps the digits of pin on the PIN pad under root, after clearing what it holds. */
    static void typePin(View root, String pin) {
        for (int i = 0; i < 4; i++) tapKey(root.findViewById(R.id.pin_lock_view), "Del");
        for (char c : pin.toCharArray()) {
            assertTrue(tapKey(root.findViewById(R.id.pin_lock_view), String.valueOf(c)));
        }
        settle();
    }

    static void denyUsageAccess() {
        App app = App.getContext();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    private static boolean tapKey(View view, String key) {
        if (view instanceof Button && key.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapKey(((ViewGroup) view).getChildAt(i), key)) return true;
            }
        }
        return false;
    }

    /** The applock row of pkg as "islock/pin", or null. */
    static String lockRow(String pkg) {
        SQLiteDatabase db = Utils.loadDB("applist.db", App.getContext());
        try (Cursor c = db.rawQuery("SELECT islock, pin FROM applock WHERE appid = ?", new String[]{pkg})) {
            return c.moveToFirst() ? c.getString(0) + "/" + c.getString(1) : null;
        } finally {
            db.close();
        }
    }

    static int lockIcon(RecyclerView list, int row) {
        AppStartTest.texts(list, R.id.tvAppName);
        return shadowOf(list.getChildAt(row).findViewById(R.id.cbLock).getBackground()).getCreatedFromResId();
    }

    private static Fragment pinScreen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("pinlock");
    }

    private static void pin(MainActivity main, String pin) {
        typePin(pinScreen(main).getView(), pin);
    }

    private static void tapLock(RecyclerView list) {
        list.getChildAt(0).findViewById(R.id.cbLock).performClick();
        settle();
    }

    private static String title(MainActivity main) {
        return ((TextView) pinScreen(main).getView().findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void lockingAnAppChecksPermissionsThenSavesItsPin() throws Exception {
        installApp("com.example.notes", "Notes");
        denyUsageAccess();
        MainActivity main = AppStartTest.startMain();
        drawer(main, R.id.lockapp);
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("applock").getView().findViewById(R.id.rcv);
        assertEquals(Arrays.asList("Notes"), AppStartTest.texts(list, R.id.tvAppName));

        tapLock(list);
        assertEquals("Please grant permission to allow app can show PinCode Screen!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowSettings.setCanDrawOverlays(true);
        tapLock(list);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("Please Enable Usage Access!", ShadowToast.getTextOfLatestToast());
        assertNull(pinScreen(main));

        grantOverlayAndUsageAccess();
        tapLock(list);
        assertEquals("Enter new Pincode", title(main));
        pin(main, "1234");
        assertEquals("Enter Pincode again", title(main));
        pin(main, "1234");

        assertEquals("true/1234", lockRow("com.example.notes"));
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertNull(pinScreen(main));
        assertEquals(R.drawable.ic_locked_en, lockIcon(list, 0));
    }

    /** The lock list left before the installed apps load leaves no receiver to run on its closed database. */
    @Test
    public void lockListLeftBeforeTheAppsLoad() throws Exception {
        installApp("com.example.notes", "Notes");
        MainActivity main = AppStartTest.startMain();
        InstallApps.get.updateMap(new HashMap<>());
        drawer(main, R.id.lockapp);
        main.onBackPressed();
        settle();
        loadInstalledApps();
        assertTrue(shadowOf(App.getContext()).getReceiversForIntent(new Intent(InstallApps.ACTION_LOAD_INSTALL_FINISH)).isEmpty());
    }

    /** Modes 0 (new PIN twice, mismatch refused), 2 (right PIN disables), 1 (enables), from the main list after the lock list closed. */
    @Test
    public void pinScreenCreatesThenDisablesThenEnablesTheLock() throws Exception {
        installApp("com.whatsapp", "WhatsApp");
        grantOverlayAndUsageAccess();
        MainActivity main = AppStartTest.startMain();
        drawer(main, R.id.lockapp);
        main.onBackPressed();
        settle();
        RecyclerView social = main.findViewById(R.id.rcvSocial);
        AppStartTest.texts(social, R.id.tvAppName);

        social.getChildAt(0).findViewById(R.id.viewLock).performClick();
        settle();
        pin(main, "1234");
        pin(main, "5678");
        assertEquals("Unstable Pincode!", ShadowToast.getTextOfLatestToast());
        assertNull(lockRow("com.whatsapp"));
        pin(main, "1234");
        assertEquals("true/1234", lockRow("com.whatsapp"));
        assertNull(pinScreen(main));
        assertEquals(R.drawable.ic_locked_en, lockIcon(social, 0));

        tapLock(social);
        assertEquals("Disable WhatsApp PinCode", title(main));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("1234")));
        pin(main, "0000");
        assertNotNull(pinScreen(main));
        assertEquals("true/1234", lockRow("com.whatsapp"));
        pin(main, "1234");
        assertEquals("false/1234", lockRow("com.whatsapp"));
        assertEquals("WhatsApp disable lock!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_locked, lockIcon(social, 0));

        tapLock(social);
        assertEquals("Enable WhatsApp PinCode", title(main));
        pin(main, "1234");
        assertEquals("true/1234", lockRow("com.whatsapp"));
        assertEquals(R.drawable.ic_locked_en, lockIcon(social, 0));
    }
}
