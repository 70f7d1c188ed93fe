/*
 * Robolectric tests of SocialAppFragment, whose "All App" tab lists installed apps that are not
 * added and whose "Added App" tab lists those that are. The switch in a row adds or removes the
 * app in SocialManager.get and moves it to the other tab. Back leaves the screen, and
 * MainActivity's rcvSocial list shows the added apps. restart empties SocialManager.get's map in
 * memory and reloads it, so the checks after it only pass if the changes were stored. The second
 * test does the same after the activity is recreated.
 */
package com.ralretra.dualmessengerlite;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.fragment.socialApp.SocialAppFragment;
import com.ralretra.dualmessengerlite.utils.SocialManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.ralretra.dualmessengerlite.AppStartTest.startMain;
import static com.ralretra.dualmessengerlite.AppStartTest.texts;
import static com.ralretra.dualmessengerlite.MainScreenTest.fragment;
import static com.ralretra.dualmessengerlite.MainScreenTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding and removing social apps in SocialAppFragment's two tabs. */
public class SocialAppsTest extends AppTestBase {

    /**
     * Sorting the names makes the checks independent of the order in which the adapter lists rows.
     */
    static List<String> sorted(RecyclerView list) {
        List<String> texts = texts(list, R.id.tvAppName);
        Collections.sort(texts);
        return texts;
    }

    /** Reads the saved map again, as the next start of the app does. */
    static void restart() throws Exception {
        // The in-memory map of the singleton is replaced through reflection, so the getMap call
        // that follows has to build it again from what was saved.
        setField(SocialManager.class, SocialManager.get, "socialMaps", new HashMap<String, String>());
        SocialManager.get.getMap(App.getContext());
    }

    @Test
    public void addAndRemoveSocialApps() throws Exception {
        installApp("com.whatsapp", "WhatsApp");
        installApp("com.viber.voip", "Viber");
        installApp("com.example.notes", "Notes");
        MainActivity main = startMain();
        // The navigation handler is called directly with the menu item, not through a click on the
        // drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.socialapp));
        // The main looper's clock is advanced by 350 ms, so work that choosing the item posted to
        // run within that time has run before the fragment is looked up.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        SocialAppFragment social = (SocialAppFragment) fragment(main, "social");
        TabLayout tabs = social.getView().findViewById(R.id.tabLayout);
        assertEquals("All App", tabs.getTabAt(0).getText());
        assertEquals("Added App", tabs.getTabAt(1).getText());
        RecyclerView all = social.allAppFragment.getView().findViewById(R.id.rcv);
        RecyclerView added = social.mainAppFragment.getView().findViewById(R.id.rcv);
        assertEquals(Arrays.asList("Notes"), sorted(all));
        // With no action taken, the two installed messengers already appear in the added tab and
        // Notes only in the all tab.
        assertEquals(Arrays.asList("Viber", "WhatsApp"), sorted(added));

        // Adding Notes moves it out of the all tab; the added tab then holds all three apps.
        row(all, R.id.tvAppName, "Notes").findViewById(R.id.swChangeLimit).performClick();
        assertTrue(SocialManager.get.checkApp("com.example.notes"));
        assertEquals(Arrays.asList("Notes", "Viber", "WhatsApp"), sorted(added));
        row(added, R.id.tvAppName, "WhatsApp").findViewById(R.id.swChangeLimit).performClick();
        assertFalse(SocialManager.get.checkApp("com.whatsapp"));
        // Removing WhatsApp makes it the only entry in the all tab, since Notes left that tab when
        // it was added.
        assertEquals(Arrays.asList("WhatsApp"), sorted(all));

        main.onBackPressed();
        idle();
        // Back from the social screen shows the result on the main list: Notes added and WhatsApp
        // gone.
        assertEquals(Arrays.asList("Notes", "Viber"), sorted(main.findViewById(R.id.rcvSocial)));
        restart();
        assertTrue(SocialManager.get.checkApp("com.example.notes"));
        assertFalse(SocialManager.get.checkApp("com.whatsapp"));
    }

    /** After a configuration change the restored tabs still add to each other and to the main list. */
    @Test
    public void socialScreenWorksAfterRecreation() throws Exception {
        installApp("com.whatsapp", "WhatsApp");
        installApp("com.example.notes", "Notes");
        // A controller is kept, unlike startMain, so the activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppStartTest.leaveSplash()).setup();
        loadInstalledApps();
        controller.get().onNavigationItemSelected(((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().findItem(R.id.socialapp));
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        // After recreate, social.allAppFragment and social.mainAppFragment are read again from the
        // restored fragment; the clicks below check that these restored tabs still update each
        // other and the main list.
        controller.recreate();
        idle();
        MainActivity main = controller.get();
        SocialAppFragment social = (SocialAppFragment) fragment(main, "social");
        row(social.allAppFragment.getView().findViewById(R.id.rcv), R.id.tvAppName, "Notes").findViewById(R.id.swChangeLimit).performClick();
        assertEquals(Arrays.asList("Notes", "WhatsApp"), sorted(social.mainAppFragment.getView().findViewById(R.id.rcv)));
        main.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Notes", "WhatsApp"), sorted(main.findViewById(R.id.rcvSocial)));
    }
}
