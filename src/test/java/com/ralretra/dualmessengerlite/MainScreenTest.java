package com.ralretra.dualmessengerlite;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.adapter.ListAppSocialMainAdapter;
import com.ralretra.dualmessengerlite.model.AppLock;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.utils.SocialManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.ralretra.dualmessengerlite.AppStartTest.startMain;
import static com.ralretra.dualmessengerlite.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's social list, free web apps grid, its management and the browser dialog. */
public class MainScreenTest extends AppTestBase {

    /** Lays the list out and returns the row whose textId view shows text. */
    static View row(RecyclerView list, int textId, String text) {
        // texts() lists children in order, so the matching index is also a child index; the
        // assertion fails when no row shows the text.
        int index = texts(list, textId).indexOf(text);
        assertTrue(text + " not listed", index >= 0);
        return list.getChildAt(index);
    }

    static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static Intent nextStarted() {
        return shadowOf(App.getContext()).getNextStartedActivity();
    }

    private static int show(MainActivity main, String title) {
        // Reads the show flag of the first applist row with that title; the tests expect 0 or 1.
        Cursor c = main.db.rawQuery("SELECT show FROM applist WHERE title = ?", new String[]{title});
        c.moveToFirst();
        int show = c.getInt(0);
        c.close();
        return show;
    }

    /** Opens the drawer's browser dialog. */
    private static Dialog browser(MainActivity main) {
        // The drawer item is triggered directly; advancing the clock 350 ms lets the delayed
        // dialog appear.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.browser));
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void socialListOpensCountsAndLocksApps() throws InterruptedException {
        installApp("com.whatsapp", "WhatsApp");
        installApp("com.viber.voip", "Viber");
        installApp("com.facebook.orca", "Messenger");
        installApp("com.example.notes", "Notes");
        new SharedPre(App.getContext()).puttimeopenapp("com.viber.voip", 5);
        new SharedPre(App.getContext()).puttimeopenapp("com.facebook.orca", 2);
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rcvSocial);
        // Sorted by open count: Viber 5, Messenger 2, WhatsApp 0. Notes is left out.
        assertEquals(Arrays.asList("Viber", "Messenger", "WhatsApp"), texts(list, R.id.tvAppName));

        row(list, R.id.tvAppName, "WhatsApp").findViewById(R.id.cbLock).performClick();
        idle();
        // Without overlay access, the lock box shows an alert and no pinlock fragment.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(fragment(main, "pinlock"));

        grantOverlayAndUsageAccess();
        while (nextStarted() != null) ;
        // Earlier starts were drained above, so each nextStarted() is the launch made by that
        // click.
        for (int i = 0; i < 3; i++) {
            row(list, R.id.tvAppName, "WhatsApp").findViewById(R.id.item).performClick();
            idle();
            assertEquals("com.whatsapp", nextStarted().getComponent().getPackageName());
        }
        // Three opens lift WhatsApp to 3, above Messenger's 2.
        assertEquals(Arrays.asList("Viber", "WhatsApp", "Messenger"), texts(list, R.id.tvAppName));

        row(list, R.id.tvAppName, "WhatsApp").findViewById(R.id.cbLock).performClick();
        idle();
        AppLock locked = fragment(main, "pinlock").getArguments().getParcelable("app");
        assertEquals("com.whatsapp", locked.getAppid());
    }

    /** The social list's rules: own package and non-social apps left out, shares of all opens, no usage access. */
    @Test
    public void socialListRules() throws InterruptedException {
        installApp("com.whatsapp", "WhatsApp");
        installApp("com.viber.voip", "Viber");
        installApp("com.example.notes", "Notes");
        SharedPre pre = new SharedPre(App.getContext());
        pre.puttimeopenapp("com.viber.voip", 5);
        pre.puttimeopenapp("com.example.notes", 3);
        pre.puttimeopenapp(App.getContext().getPackageName(), 2);
        SocialManager.get.putApp(App.getContext().getPackageName());
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rcvSocial);
        assertEquals(Arrays.asList("Viber", "WhatsApp"), texts(list, R.id.tvAppName));
        // 62% is 5 of 8 opens: Viber's 5 plus Notes' 3, leaving out the own package's 2. 62.5
        // loses its fraction.
        assertEquals("Open : 5 times ( 62% )", ((TextView) row(list, R.id.tvAppName, "Viber").findViewById(R.id.tvTimeOpen)).getText().toString());

        AppOpsManager appOps = (AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE);
        // Setting usage-stats access to MODE_IGNORED makes the row click show a toast and open the
        // usage-access settings instead of the app.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_IGNORED);
        while (nextStarted() != null) ;
        row(list, R.id.tvAppName, "WhatsApp").findViewById(R.id.item).performClick();
        idle();
        assertEquals("Please Enable Usage Access!", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());
        assertNull(nextStarted());
        // A refused launch leaves the counts, and so the order, unchanged.
        assertEquals(Arrays.asList("Viber", "WhatsApp"), texts(list, R.id.tvAppName));
    }

    @Test
    public void webAppTileOpensTheUrlAndBackStepsThroughHistory() throws InterruptedException {
        MainActivity main = startMain();
        RecyclerView grid = main.findViewById(R.id.rcv);
        row(grid, R.id.textname, "Telegram").performClick();
        idle();
        WebView web = (WebView) fragment(main, "web").getView();
        assertEquals("https://web.telegram.org/#/login", shadowOf(web).getLastLoadedUrl());

        // While the WebView can go back, back calls goBack and keeps the fragment; once it cannot,
        // back removes the fragment.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNotNull(fragment(main, "web"));
        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        idle();
        assertNull(fragment(main, "web"));

        row(grid, R.id.textname, "Add").performClick();
        idle();
        assertNotNull(fragment(main, "applist"));
    }

    @Test
    public void managingFreeAppsChangesTheMainGrid() throws InterruptedException {
        MainActivity main = startMain();
        RecyclerView grid = main.findViewById(R.id.rcv);
        row(grid, R.id.textname, "Add").performClick();
        idle();
        View applist = fragment(main, "applist").getView();
        RecyclerView tiles = applist.findViewById(R.id.rcv);
        row(tiles, R.id.textname, "Instagram").findViewById(R.id.add).performClick();
        row(tiles, R.id.textname, "Weibo").findViewById(R.id.add).performClick();
        // Instagram was hidden and becomes shown (1); Weibo was shown and becomes hidden (0).
        assertEquals(1, show(main, "Instagram"));
        assertEquals(0, show(main, "Weibo"));
        applist.findViewById(R.id.back).performClick();
        idle();
        assertNull(fragment(main, "applist"));
        // The grid is rebuilt after the applist fragment closes, with Instagram before the Add
        // tile.
        assertEquals(Arrays.asList("Facebook", "Messenger", "Telegram", "Twitter", "Instagram", "Add"), texts(grid, R.id.textname));
    }

    /** A tile flipped twice is back where it was, and the system back also reloads the grid. */
    @Test
    public void flippingATileTwiceRestoresIt() throws InterruptedException {
        MainActivity main = startMain();
        RecyclerView grid = main.findViewById(R.id.rcv);
        row(grid, R.id.textname, "Add").performClick();
        idle();
        RecyclerView tiles = fragment(main, "applist").getView().findViewById(R.id.rcv);
        // The manager lists 10 tiles.
        assertEquals(10, texts(tiles, R.id.textname).size());
        row(tiles, R.id.textname, "Facebook").findViewById(R.id.add).performClick();
        row(tiles, R.id.textname, "Skype").findViewById(R.id.add).performClick();
        row(tiles, R.id.textname, "Skype").findViewById(R.id.add).performClick();
        // Two flips return Skype to hidden (0); the system back reloads the grid without Facebook.
        assertEquals(0, show(main, "Skype"));
        main.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Messenger", "Weibo", "Telegram", "Twitter", "Add"), texts(grid, R.id.textname));
    }

    @Test
    public void browserDialogOpensAddressesButRefusesYoutube() throws InterruptedException {
        MainActivity main = startMain();
        Dialog dialog = browser(main);
        EditText url = dialog.findViewById(R.id.url);
        for (String refused : new String[]{"m.youtube.com/watch?v=1", "youtu.be/1"}) {
            url.setText(refused);
            dialog.findViewById(R.id.go).performClick();
            idle();
            // Both youtube.com and youtu.be addresses are refused with a toast; the dialog stays
            // open and no web fragment appears.
            assertEquals("Can't use youtube under Google's policy!", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            assertNull(fragment(main, "web"));
        }
        url.setText("example.com");
        dialog.findViewById(R.id.go).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("http://example.com", shadowOf((WebView) fragment(main, "web").getView()).getLastLoadedUrl());

        main.onBackPressed();
        idle();
        dialog = browser(main);
        ((EditText) dialog.findViewById(R.id.url)).setText("https://example.org");
        dialog.findViewById(R.id.go).performClick();
        idle();
        assertEquals("https://example.org", shadowOf((WebView) fragment(main, "web").getView()).getLastLoadedUrl());
    }

    /** Rows 2 and 12 each show a native ad in their own row; a row bound elsewhere drops its ad. */
    @Test
    @SuppressWarnings("unchecked")
    public void nativeAdRowsKeepTheirOwnAd() throws InterruptedException {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rcvSocial);
        ArrayList<AppLock> apps = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            AppLock app = new AppLock();
            app.setAppName("App " + i);
            app.setAppid("com.example.app" + i);
            apps.add(app);
        }
        ListAppSocialMainAdapter adapter = (ListAppSocialMainAdapter) list.getAdapter();
        adapter.setData(apps);
        // The raw Adapter cast allows createViewHolder and bindViewHolder with a plain ViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter) adapter;
        RecyclerView.ViewHolder first = rows.createViewHolder(list, 0);
        rows.bindViewHolder(first, 0);
        // Position 0 is an ordinary row, so its child count is the baseline.
        int plain = ((ViewGroup) first.itemView).getChildCount();
        rows.bindViewHolder(first, 2);
        RecyclerView.ViewHolder second = rows.createViewHolder(list, 0);
        // The first holder moves from 2 to 5 and back while the second takes 12. Both end with one
        // extra child, the ad of their own row.
        rows.bindViewHolder(first, 5);
        rows.bindViewHolder(second, 12);
        rows.bindViewHolder(first, 2);
        assertEquals(plain + 1, ((ViewGroup) first.itemView).getChildCount());
        assertEquals(plain + 1, ((ViewGroup) second.itemView).getChildCount());
        // Rebinding the second holder to position 3, not an ad row, removes the extra child.
        rows.bindViewHolder(second, 3);
        assertEquals(plain, ((ViewGroup) second.itemView).getChildCount());
    }
}
