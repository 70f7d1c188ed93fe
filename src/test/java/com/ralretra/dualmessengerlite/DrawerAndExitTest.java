/*
 * Drives MainActivity under Robolectric to check the navigation drawer and the back-to-exit flow.
 * Drawer items are clicked through AppLockTest.drawer, and each started Intent is then read off
 * the shadow activity, so each getNextStartedActivity call takes the intent from the click just
 * before it. The exit tests follow the "isFinnish" preference: the first double back shows the
 * promotion dialog and leaves it false, and the next double back starts ExitActivity and sets it
 * true. The paid path flips BillingStandIn.purchased by reflection, because AppTestBase does not
 * reset that static.
 */
package com.ralretra.dualmessengerlite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralretra.dualmessengerlite.activity.ExitActivity;
import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.billing.BillingStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's home, feedback, rate and share, and leaving the app. */
public class DrawerAndExitTest extends AppTestBase {
    /**
     * Builds MainActivity and takes it through create, start and resume directly, instead of going
     * through AppStartTest.startMain.
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void drawerHomePopsAllAndFeedbackRateShareSendIntents() throws Exception {
        MainActivity main = AppStartTest.startMain();
        AppLockTest.drawer(main, R.id.applist);
        AppLockTest.drawer(main, R.id.lockapp);
        // The app list and the lock screen each push one back stack entry, so home has to pop both
        // entries to reach zero.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        AppLockTest.drawer(main, R.id.home);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("applist"));

        AppLockTest.drawer(main, R.id.feedback);
        // Feedback wraps the mail intent inside the started intent, so the SENDTO action and its
        // extras are read from EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("Messenger Lite", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        AppLockTest.drawer(main, R.id.rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ralretra.dual.messenger.lite", rate.getDataString());

        AppLockTest.drawer(main, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralretra.dual.messenger.lite", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backTwiceAlternatesThePromotionDialogAndTheExitAd() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        MainActivity main = AppStartTest.startMain();
        // A first back only shows the toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // Idling runs the posted main-thread work that brings up the promotion dialog.
        idle();
        AlertDialog promotion = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(promotion.isShowing());
        assertFalse(main.isFinishing());
        assertFalse(prefs.getBoolean("isFinnish", true));
        // The positive button dismisses the dialog, and the activity is expected to finish only
        // after that dismissal.
        promotion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        // Clears the dialog kept from the first activity, so the null check below sees only what
        // the second activity shows.
        ShadowAlertDialog.reset();
        MainActivity again = main();
        again.onBackPressed();
        again.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent exit = shadowOf(again).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertTrue(prefs.getBoolean("isFinnish", false));
        // ExitActivity, given the exit intent, finishes itself during setup.
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());
    }

    /** The second back counts only within 3 s; a paid user then leaves with no dialog or ad. */
    @Test
    public void exitNeedsTheSecondBackWithin3sAndIsImmediateWhenPaid() throws Exception {
        MainActivity main = main();
        main.onBackPressed();
        // Moving the clock 3 seconds ahead ends the first back's window, so the next back shows a
        // second toast instead of exiting.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(main.isFinishing());

        // The flag is static and outlives this test, so the finally block puts it back to false
        // for the tests after it.
        setField(BillingStandIn.class, null, "purchased", true);
        try {
            main.onBackPressed();
            idle();
        } finally {
            setField(BillingStandIn.class, null, "purchased", false);
        }
        assertTrue(main.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A paid exit never writes the preference, and with a fresh App per test the key stays
        // absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(App.getContext()).contains("isFinnish"));
    }
}
