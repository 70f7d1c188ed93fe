/*
 * Robolectric tests of the app PIN: setting it from the drawer's passcode switch, the splash
 * screen's choice between PinActivity and MainActivity, the check's failure rules, and turning the
 * PIN off. press clicks the pad's buttons, found by their labels. leave starts SplashActivity and
 * returns the intent it starts next; splash and pinCheck are built on leave. Started activities
 * are only recorded by Robolectric, so each test passes the recorded intent on to the next
 * activity by hand and reads SharedPre to see what the screens saved.
 */
package com.ralretra.dualmessengerlite;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.activity.PinActivity;
import com.ralretra.dualmessengerlite.activity.SplashActivity;
import com.ralretra.dualmessengerlite.utils.SharedPre;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app PIN, set from the drawer switch and asked for by the splash screen. */
public class PinTest extends AppTestBase {

    /** Presses the PIN pad's keys: "Del", or each digit of the given string. */
    static void press(Activity activity, String keys) {
        // "Del" is sent as one key; any other string is split into single characters, so "1234"
        // clicks 1, 2, 3 and 4 in that order.
        for (String key : keys.equals("Del") ? new String[]{keys} : keys.split("")) {
            findButton(activity.findViewById(R.id.pin_lock_view), key).performClick();
        }
        idle();
    }

    /**
     * Depth-first search of the view tree that returns the first Button whose label equals text
     * exactly, or null when there is none; the blank cell of the pad's last row is not a Button,
     * so it never matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the splash screen and returns the name of the activity it goes on to. */
    static String splash(Intent intent) {
        return leave(intent).getComponent().getClassName();
    }

    /**
     * Earlier recorded intents are drained first, so the intent read after setup comes from this
     * splash and not from an earlier screen.
     */
    static Intent leave(Intent intent) {
        while (shadowOf(App.getContext()).getNextStartedActivity() != null) ;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Intent next = shadowOf(App.getContext()).getNextStartedActivity();
        // When the splash starts nothing during setup, the main looper's clock is moved up to 5
        // seconds ahead so delayed work can start the next activity; if nothing is started even
        // then, the result is null.
        if (next == null) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            next = shadowOf(App.getContext()).getNextStartedActivity();
        }
        splash.destroy();
        return next;
    }

    /**
     * With a null intent the splash gets no extras, so while the PIN check is on it must ask for
     * the PIN; PinActivity is then built from that same intent, so it gets whatever extras the
     * splash put on it.
     */
    static PinActivity pinCheck() {
        Intent ask = leave(null);
        assertEquals(PinActivity.class.getName(), ask.getComponent().getClassName());
        return Robolectric.buildActivity(PinActivity.class, ask).setup().get();
    }

    private static String error(PinActivity pin) {
        CharSequence error = ((EditText) pin.findViewById(R.id.error)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void setAskAndClearTheAppPin() throws InterruptedException {
        MainActivity main = AppStartTest.startMain();
        Switch passcode = (Switch) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.passcode).getActionView();
        // With the check off, turning the switch on opens PinActivity in set mode, marked by the
        // boolean extra "action".
        passcode.performClick();
        Intent set = shadowOf(main).getNextStartedActivity();
        assertTrue(set.getBooleanExtra("action", false));
        PinActivity setPin = Robolectric.buildActivity(PinActivity.class, set).setup().get();
        press(setPin, "1234");
        // A second entry that differs from the first is rejected with a toast, and nothing is
        // saved yet.
        press(setPin, "1235");
        assertEquals("Unstable Pincode!", ShadowToast.getTextOfLatestToast());
        assertFalse(new SharedPre(main).getpincheck());
        // Entering 1234 again finishes the screen after a single entry, so the first entry was
        // kept through the mismatch: 1234 is matched against the remembered 1234, not taken as a
        // new first entry.
        press(setPin, "1234");
        assertTrue(setPin.isFinishing());
        assertEquals("1234", new SharedPre(main).getpin());
        assertTrue(new SharedPre(main).getpincheck());

        PinActivity check = pinCheck();
        press(check, "4321");
        assertEquals("Fail! (1/5)", error(check));
        press(check, "1234");
        Intent back = shadowOf(check).getNextStartedActivity();
        // A correct PIN sends the user back with "ispinsusess" set, and the splash then goes on to
        // MainActivity without asking again.
        assertTrue(back.getBooleanExtra("ispinsusess", false));
        assertEquals(MainActivity.class.getName(), splash(back));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        passcode = (Switch) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.passcode).getActionView();
        // The switch shows the saved state; clicking it clears the check, and then the splash goes
        // straight to MainActivity.
        assertTrue(passcode.isChecked());
        passcode.performClick();
        assertFalse(new SharedPre(main).getpincheck());
        assertEquals(MainActivity.class.getName(), splash(null));
    }

    /** The check's rules: the failure count, the block after the sixth failure, and a success that skips the check only once. */
    @Test
    public void checkCountsFailuresBlocksAndSkipsOnlyOnce() {
        // The PIN and the check are written directly to SharedPre, so this test starts in check
        // mode without going through the set screen.
        new SharedPre(App.getContext()).putpin("2580");
        new SharedPre(App.getContext()).putpincheck(true);
        PinActivity check = pinCheck();
        for (int i = 1; i <= 5; i++) press(check, "1111");
        assertEquals("Fail! (5/5)", error(check));
        assertEquals(View.GONE, check.findViewById(R.id.viewerror).getVisibility());
        // The count goes past its limit, shown as 6/5, and only then is the blocking view shown;
        // back is then ignored.
        press(check, "1111");
        assertEquals("Fail! (6/5)", error(check));
        assertEquals(View.VISIBLE, check.findViewById(R.id.viewerror).getVisibility());
        check.onBackPressed();
        assertFalse(check.isFinishing());

        // A new PinActivity from a fresh splash finishes on back, so the block shown by the first
        // instance does not carry over to it.
        PinActivity other = pinCheck();
        other.onBackPressed();
        assertTrue(other.isFinishing());

        // The "ispinsusess" extra alone on a new intent does not skip the check; the splash still
        // asks for the PIN.
        assertEquals(PinActivity.class.getName(), splash(new Intent().putExtra("ispinsusess", true)));

        PinActivity good = pinCheck();
        press(good, "2580");
        Intent back = shadowOf(good).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), splash(back));
        // The same success intent skips the check only the first time it reaches the splash; on
        // the second pass the splash asks for the PIN again.
        assertEquals(PinActivity.class.getName(), splash(back));
    }
}
