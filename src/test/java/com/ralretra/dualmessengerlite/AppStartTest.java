package com.ralretra.dualmessengerlite;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.activity.PinActivity;
import com.ralretra.dualmessengerlite.activity.SplashActivity;
import com.ralretra.dualmessengerlite.utils.SharedPre;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the launcher activity, through the real App, to the screen it
 * reaches. The test prints what that screen shows.
 */
public class AppStartTest extends AppTestBase {

    /** Follows the splash screen (and its 5 s fallback) to the next activity. */
    static Intent leaveSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    static MainActivity startMain() throws InterruptedException {
        Intent next = leaveSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        loadInstalledApps();
        return main;
    }

    static List<String> texts(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void freshInstallStartsOnTheMainScreen() throws InterruptedException {
        installApp("com.whatsapp", "WhatsApp");
        MainActivity main = startMain();

        String title = main.getSupportActionBar().getTitle().toString();
        List<String> grid = texts(main.findViewById(R.id.rcv), R.id.textname);
        List<String> social = texts(main.findViewById(R.id.rcvSocial), R.id.tvAppName);
        System.out.println("Main screen: " + title);
        System.out.println("Free apps: " + grid);
        System.out.println("Social apps: " + social);

        assertEquals("Messenger Lite", title);
        assertEquals(Arrays.asList("Facebook", "Messenger", "Weibo", "Telegram", "Twitter", "Add"), grid);
        assertEquals(Arrays.asList("WhatsApp"), social);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertNotNull(drawer.getMenu().findItem(R.id.passcode).getActionView());
        assertTrue(drawer.getMenu().findItem(R.id.browser).isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lanchat).getVisibility());
    }

    @Test
    public void aSetPinSendsTheSplashToThePinCheck() {
        new SharedPre(App.getContext()).putpincheck(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(false, next.getBooleanExtra("action", true));
    }
}
