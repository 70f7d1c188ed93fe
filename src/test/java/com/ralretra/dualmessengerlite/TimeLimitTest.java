/*
 * Robolectric test of the time-limit screen. Its button first asks for overlay permission in a
 * dialog, then sends the user to the usage-access settings with a toast, and only opens the
 * "timelimit" fragment when both are granted. The fragment holds a ViewPager with two tabs:
 * FreeAppFragment lists a fixed set of five titles, and DeviceAppFragment lists installed apps. In
 * each row the radio buttons rd1 to rd4 save 0 to 3 in SharedPrefs, keyed by title for free apps
 * and by package name for device apps. The saved picks are shown again when the screen is
 * reopened.
 */
package com.ralretra.dualmessengerlite;

import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.fragment.timelimit.DeviceAppFragment;
import com.ralretra.dualmessengerlite.fragment.timelimit.FreeAppFragment;
import com.ralretra.dualmessengerlite.utils.SharedPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The time-limit screen saves none/30/60/120 per free app (by title) and per device app (by package). */
public class TimeLimitTest extends AppTestBase {

    /**
     * Polls up to 100 times, sleeping 20 ms of real time and settling between tries, until a
     * fragment of the given type has its view directly inside the current pager and a non-empty
     * adapter. If several fragments match, the last one found wins; after the last try the list is
     * returned as it is, possibly null or empty.
     */
    private static RecyclerView page(MainActivity main, Class<? extends Fragment> type) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            AppLockTest.settle();
            for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("timelimit").getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && f.getView().getParent() == pager(main)) list = f.getView().findViewById(R.id.rcv);
            }
        }
        return list;
    }

    private static View row(RecyclerView list, String name) {
        List<String> names = AppStartTest.texts(list, R.id.tvAppName);
        // The row is taken by its position in the list of names, so this relies on the list's
        // child views being in the same order as those names.
        return list.getChildAt(names.indexOf(name));
    }

    private static ViewPager pager(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("timelimit").getView().findViewById(R.id.viewpager);
    }

    @Test
    public void pickedLimitsAreSavedPerAppAndShownAgain() throws Exception {
        installApp("com.whatsapp", "WhatsApp");
        AppLockTest.denyUsageAccess();
        MainActivity main = AppStartTest.startMain();
        View button = main.findViewById(R.id.btnTimeLimit);

        // With overlay permission missing, the first click shows only the permission dialog.
        button.performClick();
        assertEquals("Please grant permission to enable Time Limit function!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With overlays allowed but usage access still denied, the click opens the usage-access
        // settings and shows a toast, and the fragment is not added.
        ShadowSettings.setCanDrawOverlays(true);
        button.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("Please Enable Usage Access!", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("timelimit"));

        grantOverlayAndUsageAccess();
        button.performClick();
        AppLockTest.settle();
        TabLayout tabs = main.getSupportFragmentManager().findFragmentByTag("timelimit").getView().findViewById(R.id.tablayout);
        assertEquals("Free App", tabs.getTabAt(0).getText());
        assertEquals("Device App", tabs.getTabAt(1).getText());
        RecyclerView free = page(main, FreeAppFragment.class);
        assertEquals(Arrays.asList("Facebook", "Messenger", "Weibo", "Telegram", "Twitter"), AppStartTest.texts(free, R.id.tvAppName));
        assertTrue(((RadioButton) row(free, "Facebook").findViewById(R.id.rd1)).isChecked());
        // Showing the lists saves nothing, so rd1 being checked on Facebook is what appears when
        // no value is saved.
        assertTrue(App.getContext().getSharedPreferences("share_prefs", 0).getAll().isEmpty());
        // Messenger with rd3 saves 2 and Twitter with rd2 saves 1; WhatsApp with rd4 below saves 3
        // under "com.whatsapp".
        row(free, "Messenger").findViewById(R.id.rd3).performClick();
        row(free, "Twitter").findViewById(R.id.rd2).performClick();
        // Moves to the second tab before waiting, so the device list is looked for under the
        // pager's current state.
        pager(main).setCurrentItem(1);
        RecyclerView device = page(main, DeviceAppFragment.class);
        assertEquals(Arrays.asList("WhatsApp"), AppStartTest.texts(device, R.id.tvAppName));
        row(device, "WhatsApp").findViewById(R.id.rd4).performClick();

        SharedPrefs prefs = SharedPrefs.getInstance();
        assertEquals(2, (int) prefs.get("Messenger", Integer.class));
        assertEquals(1, (int) prefs.get("Twitter", Integer.class));
        assertEquals(3, (int) prefs.get("com.whatsapp", Integer.class));
        // Picking rd1 again reads back as 0 for Twitter.
        row(free, "Twitter").findViewById(R.id.rd1).performClick();
        assertEquals(0, (int) prefs.get("Twitter", Integer.class));

        main.onBackPressed();
        AppLockTest.settle();
        // Back removes the fragment and leaves no FreeAppFragment in the activity's manager, so
        // the checks after reopening see new fragments that must load the saved values.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("timelimit"));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof FreeAppFragment));
        AppLockTest.drawer(main, R.id.timelimit);
        assertTrue(((RadioButton) row(page(main, FreeAppFragment.class), "Messenger").findViewById(R.id.rd3)).isChecked());
        pager(main).setCurrentItem(1);
        assertTrue(((RadioButton) row(page(main, DeviceAppFragment.class), "WhatsApp").findViewById(R.id.rd4)).isChecked());
    }
}
