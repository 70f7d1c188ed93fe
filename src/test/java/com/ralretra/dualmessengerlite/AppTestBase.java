package com.ralretra.dualmessengerlite;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.ralretra.dualmessengerlite.activity.PinActivity;
import com.ralretra.dualmessengerlite.utils.Contain;
import com.ralretra.dualmessengerlite.utils.InstallApps;
import com.ralretra.dualmessengerlite.utils.SharedPrefs;
import com.ralretra.dualmessengerlite.utils.SocialManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives every test a fresh App, but the app's singletons and static fields live on
 * between tests: this puts them back to a fresh install's state, and helps tests drive the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetProcessState() throws Exception {
        App app = App.getContext();
        InstallApps.get.updateMap(new HashMap<>());
        setField(SharedPrefs.class, null, "mInstance", null);
        setField(SocialManager.class, SocialManager.get, "socialMaps", new HashMap<String, String>());
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("isSocialFirst").commit();
        SocialManager.get.getMap(app);
        Contain.ALL_TIME_OPEN_APP = 0;
        setField(PinActivity.class, null, "pinVerified", false);
    }

    static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Installs a launchable package on the Robolectric device. */
    static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(App.getContext().getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(App.getContext().getPackageManager()).addActivityIfNotPresent(launcher);
        try {
            shadowOf(App.getContext().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app's own installed-apps loader and waits for its finish broadcast to be handled. */
    static void loadInstalledApps() throws InterruptedException {
        InstallApps.get.synApp();
        for (int i = 0; i < 100 && InstallApps.get.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        Thread.sleep(50);
        idle();
    }

    /** Grants what the lock, time-limit and overlay paths ask for: drawing over apps and usage access. */
    static void grantOverlayAndUsageAccess() {
        App app = App.getContext();
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
