/*
 * Covers the lock screen and its settings. With ListenService created, a screen-off broadcast
 * starts LockScreenActivity, which shows the date, the unlock text, a background and up to four
 * shortcut icons. A shortcut opens MainActivity with its url, going through PinActivity when a PIN
 * is set, and sliding the panel finishes the lock screen. LockSettingActivity changes the enable
 * switch, the unlock text, the wallpaper choice and the shortcut list; these are read back through
 * LockManager, the default preferences and a fresh lock screen.
 */
package com.ralretra.dualmessengerlite;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.activity.PinActivity;
import com.ralretra.dualmessengerlite.lockScreen.LockManager;
import com.ralretra.dualmessengerlite.lockScreen.LockScreenActivity;
import com.ralretra.dualmessengerlite.lockScreen.LockSettingActivity;
import com.ralretra.dualmessengerlite.service.ListenService;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.views.SlidePanelCustom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen after screen-off, its shortcuts, and its settings screen. */
public class LockScreenTest extends AppTestBase {
    /**
     * The four shortcut icons in screen order, read by shownIcons().
     */
    private static final int[] ICONS = {R.id.imgApp1, R.id.imgApp2, R.id.imgApp3, R.id.imgApp4};

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shownIcons(Activity activity) {
        StringBuilder shown = new StringBuilder();
        // One character per icon, 'V' when visible and '-' otherwise, so "VV--" means only the
        // first two show.
        for (int id : ICONS) shown.append(activity.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : '-');
        return shown.toString();
    }

    private static Intent screenOff() {
        // idle() lets the receiver run before the started activity is read; the result is null
        // when nothing was started.
        App.getContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        return shadowOf(App.getContext()).getNextStartedActivity();
    }

    private static LockScreenActivity lockScreen() {
        return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
    }

    private static void layOut(RecyclerView list) {
        // An exact, wide width and an unspecified height let the rows be laid out as children, so
        // their views can be clicked by index.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 4000, list.getMeasuredHeight());
    }

    private static void tapShortcut(RecyclerView list, int row) {
        // The row index is a child index, valid after layOut(); laying out again after the click
        // refreshes the rows.
        list.getChildAt(row).findViewById(R.id.imgIcon).performClick();
        layOut(list);
    }

    @Test
    public void screenOffShowsTheLockScreenWhoseShortcutOpensTheWebApp() throws Exception {
        // The service is only created, not started; the screen-off broadcast below is expected to
        // start the lock screen.
        ServiceController<ListenService> service = Robolectric.buildService(ListenService.class).create();
        Intent next = screenOff();
        assertEquals(LockScreenActivity.class.getName(), next.getComponent().getClassName());
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, next).setup().get();
        // The date uses the pattern "EEE, d MMM" in the default locale, so the expected text
        // follows the machine's locale and today's date.
        assertEquals(new SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(new Date()), text(lock, R.id.tvDate));
        assertEquals("Slide to unlock", text(lock, R.id.tvSlideUnLock));
        // With no background chosen, the default drawable bgtimeapp is shown.
        assertEquals(R.drawable.bgtimeapp, shadowOf(lock.findViewById(R.id.imgBG).getBackground()).getCreatedFromResId());
        assertEquals("VVVV", shownIcons(lock));

        lock.findViewById(R.id.imgApp2).performClick();
        assertTrue(lock.isFinishing());
        Intent open = shadowOf(lock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://messenger.com", open.getStringExtra("url"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        AppLockTest.settle();
        WebView web = main.getSupportFragmentManager().findFragmentByTag("web").getView().findViewById(R.id.webview);
        assertEquals("https://messenger.com", shadowOf(web).getLastLoadedUrl());

        // With the lock screen disabled, screen-off starts no activity at all.
        LockManager.get.enableLockScreen(false);
        assertNull(screenOff());
        service.destroy();
    }

    /** With a PIN the shortcut goes through PinActivity; saved urls without a row show no icon; sliding unlocks. */
    @Test
    public void shortcutsHonourThePinAndTheSavedListAndTheSliderUnlocks() {
        SharedPre pre = new SharedPre(App.getContext());
        pre.putpin("2468");
        pre.putpincheck(true);
        // The third url has no matching row, so only two icons show ("VV--").
        LockManager.get.setListApp(new String[]{"https://m.facebook.com", "https://web.telegram.org/#/login", "https://nowhere.example"});
        LockScreenActivity lock = lockScreen();
        assertEquals("VV--", shownIcons(lock));

        lock.findViewById(R.id.imgApp1).performClick();
        Intent pin = shadowOf(lock).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        // The PIN screen is started with action false.
        assertFalse(pin.getBooleanExtra("action", true));
        PinActivity pinActivity = Robolectric.buildActivity(PinActivity.class, pin).setup().get();
        AppLockTest.typePin(pinActivity.getWindow().getDecorView(), "2468");
        Intent open = shadowOf(pinActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://m.facebook.com", open.getStringExtra("url"));

        lock = lockScreen();
        SlidePanelCustom slider = lock.findViewById(R.id.slidePanel);
        AppLockTest.settle();
        // Opens the pane, then steps the animation: each round advances the clock 16 ms and calls
        // computeScroll. It stops after 100 rounds (1.6 s) or once the activity finishes.
        slider.openPane();
        for (int i = 0; i < 100 && !lock.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            slider.computeScroll();
        }
        assertTrue(lock.isFinishing());
    }

    @Test
    public void settingsSaveTheSwitchTextAndBackground() {
        LockSettingActivity settings = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        Switch onOff = settings.findViewById(R.id.swOnOff);
        // The switch starts checked; one click turns the lock screen off in LockManager.
        assertTrue(onOff.isChecked());
        onOff.performClick();
        assertFalse(LockManager.get.getLockScreenEnable());

        settings.findViewById(R.id.btnUnlockText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edtUnlockText);
        assertEquals("Slide to unlock", edit.getText().toString());
        edit.setText("Swipe me");
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals("Swipe me", text(settings, R.id.tvSlideUnLock));

        settings.findViewById(R.id.btnWallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseDevice).performClick();
        // Before storage permission is granted, the first "use device" tap starts an activity for
        // result with request code 14 instead of the picker.
        assertEquals(14, shadowOf(settings).getNextStartedActivityForResult().requestCode);
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseDevice).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        String image = "content://media/external/images/media/7";
        // Returning an image uri stores background mode 2 and the uri under bgLock; choosing "use
        // app" afterwards sets the mode back to 0.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(image)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        assertEquals(2, prefs.getInt("background", 0));
        assertEquals(image, prefs.getString("bgLock", ""));
        settings.findViewById(R.id.btnWallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseApp).performClick();
        assertEquals(0, prefs.getInt("background", 2));

        LockScreenActivity lock = lockScreen();
        // A new lock screen picks up the saved unlock text and, with mode 0, the default
        // background.
        assertEquals("Swipe me", text(lock, R.id.tvSlideUnLock));
        assertEquals(R.drawable.bgtimeapp, shadowOf(lock.findViewById(R.id.imgBG).getBackground()).getCreatedFromResId());
    }

    /** At most 4 shortcuts: a fifth clears the last selected one in list order; Done saves them in row order. */
    @Test
    public void shortcutPickerKeepsAtMostFour() {
        LockSettingActivity settings = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        settings.findViewById(R.id.btnAppShortcut).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rcvApp);
        layOut(list);
        TextView count = ShadowDialog.getLatestDialog().findViewById(R.id.tvCountSelect);
        // The picker opens with four shortcuts already selected.
        assertEquals("4/4", count.getText().toString());
        tapShortcut(list, 1);
        assertEquals("3/4", count.getText().toString());
        tapShortcut(list, 7);
        assertEquals("4/4", count.getText().toString());
        tapShortcut(list, 8);
        tapShortcut(list, 5);
        assertEquals("4/4", count.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        // Done saves the selection in row order, not in the order the rows were tapped.
        assertArrayEquals(new String[]{"https://m.facebook.com", "https://m.weibo.cn", "https://web.telegram.org/#/login", "https://www.instagram.com"},
                LockManager.get.getListApp());
        assertEquals("VVVV", shownIcons(settings));
    }
}
