/*
 * Drives the home screen: a four-column grid of saved web apps read from the applist table of a
 * local SQLite database, and a list of installed apps accepted by SocialManager, ordered by open
 * count and carrying lock state from the applock table. Taps on either list, drawer items and
 * buttons usually pass through MyAdmobController.showAdsFullBeforeDoAction first, then open a
 * screen as a fragment stacked on R.id.main under its own tag, and a tag already present is not
 * added again. The db field is opened in onCreate before any list is built and closed in
 * onDestroy. Back presses go to a fragment-registered OnBack hook first, then the drawer, the back
 * stack and finally a two-press exit.
 */
package com.ralretra.dualmessengerlite.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import cheoapp.admin.ezlife.com.ezad.EzAdDialog;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.adapter.ListAppAdapter;
import com.ralretra.dualmessengerlite.adapter.ListAppSocialMainAdapter;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;
import com.ralretra.dualmessengerlite.callback.OnBack;
import com.ralretra.dualmessengerlite.callback.OnPinFinnish;
import com.ralretra.dualmessengerlite.callback.OnPinFinnishMain;
import com.ralretra.dualmessengerlite.fragment.AppListFragment;
import com.ralretra.dualmessengerlite.fragment.ListAppLockFragment;
import com.ralretra.dualmessengerlite.fragment.PinLockFragment;
import com.ralretra.dualmessengerlite.fragment.WebFragment;
import com.ralretra.dualmessengerlite.fragment.socialApp.SocialAppFragment;
import com.ralretra.dualmessengerlite.fragment.timelimit.TimeLimitFragment;
import com.ralretra.dualmessengerlite.lockScreen.LockSettingActivity;
import com.ralretra.dualmessengerlite.model.App;
import com.ralretra.dualmessengerlite.model.AppLock;
import com.ralretra.dualmessengerlite.utils.Config;
import com.ralretra.dualmessengerlite.utils.Contain;
import com.ralretra.dualmessengerlite.utils.InstallApps;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.utils.SocialManager;
import com.ralretra.dualmessengerlite.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Home activity that owns the shared database handle and the callbacks its fragments call back
 * into.
 */
public class MainActivity extends BuyProActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Adapter for the installed-app list in rcvSocial; it is handed each new dataLocks list rather
     * than a list mutated in place.
     */
    private ListAppSocialMainAdapter adapterLock;
    private ListAppAdapter adapter;
    /**
     * Index into dataLocks of the row whose PIN screen was opened last, so onPinFinnishMain knows
     * which row to refresh.
     */
    private int pinLockPosition = 0;
    private DrawerLayout mDrawerLayout;
    private Switch passCode;
    public SocialAppFragment socialFragment;
    private SharedPre sharedPre;
    public SQLiteDatabase db;
    /**
     * Grid rows; loadData clears and refills this same list, which the adapter holds.
     */
    private ArrayList<App> apps;
    private ArrayList<AppLock> dataLocks;
    /**
     * Non-null only while waiting for the install-list finish broadcast; onDestroy unregisters it
     * only in that case.
     */
    private BroadcastReceiver receiver;
    /**
     * Reloads the grid from the database when a fragment signals it has returned, for example
     * after apps are added.
     */
    public OnBack onListAppAddBack = back -> loadData();
    /**
     * Back hook set by a fragment through setOnBackListen and consulted before any other back
     * handling.
     */
    private OnBack onBack;
    public OnPinFinnish pinFinnish;
    /**
     * Rereads the stored lock flag and PIN for the row at pinLockPosition and redraws only that
     * row.
     */
    public OnPinFinnishMain onPinFinnishMain = new OnPinFinnishMain() {
        @Override
        public void onFragmentPinLockFinnish() {
            // The PIN screen also opens from the app-lock list, when the main list may be empty.
            if (pinLockPosition >= dataLocks.size()) return;
            Cursor cursor = db.rawQuery("SELECT * from applock where appid = ?", new String[]{dataLocks.get(pinLockPosition).getAppid()});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 3 is parsed with Boolean.valueOf, so only the text "true" in any
                    // letter case locks the row; null or any other text gives false.
                    dataLocks.get(pinLockPosition).setLock(Boolean.valueOf(cursor.getString(3)));
                    dataLocks.get(pinLockPosition).setPass(cursor.getString(4));
                    adapterLock.notifyItemChanged(pinLockPosition);
                }
                cursor.close();
            }
        }
    };
    private Handler handler = new Handler();
    /**
     * Set by the first back press at the root and cleared by a delayed post 3000 ms later.
     */
    private Boolean isExit = false;
    /**
     * Set only when the OnBack hook runs the runnable it is given, which marks the press as
     * already handled.
     */
    private Boolean isWebviewCanBack = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A social screen restored after a configuration change is the one its tabs reach.
        socialFragment = (SocialAppFragment) getSupportFragmentManager().findFragmentByTag("social");
        // Opened before the lists are built, because loadData, getInstalledApps and the PIN
        // refresh all query it.
        db = Utils.loadDB("applist.db", this);
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        sharedPre = new SharedPre(this);
        // Ads are prepared when the config is not loaded or the rfs flag is set; both flags are
        // then copied into Config.
        if (!sharedPre.getisloadconfig() || sharedPre.getrfs()) {
            if (Config.admob_show_banner) {
                MyAdmobController.initAdsBanner(this, false);
            }
            if (Config.admob_show_inter) {
                MyAdmobController.initAdsFull(this, null);
            }
        }
        Config.rfs = sharedPre.getrfs();
        Config.version = !sharedPre.getisloadconfig();

        sharedPre = new SharedPre(this);

        // setNav assigns mDrawerLayout, which onBackPressed and the drawer handlers need.
        setNav();
        initLock();
        initListFree();
        initListLock();

        if (!com.ralretra.dualmessengerlite.App.isshow) {
            findViewById(R.id.lanchat).setVisibility(View.GONE);
        }
        // A url extra opens the web screen at once; the App has id 1 and uses the url as both
        // title and address.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            loadweb(new App(1, url, "o", url, 1));
        }
    }

    /**
     * Builds the grid of saved apps; loadData fills it straight away.
     */
    private void initListFree() {
        RecyclerView rcv = findViewById(R.id.rcv);
        apps = new ArrayList<>();
        adapter = new ListAppAdapter(this, apps);
        rcv.setLayoutManager(new GridLayoutManager(this, 4));
        rcv.setNestedScrollingEnabled(false);
        rcv.setHasFixedSize(true);
        rcv.setAdapter(adapter);
        loadData();
    }

    private void initListLock() {
        //initData
        dataLocks = new ArrayList<>();

        //initRcv
        RecyclerView rcv = findViewById(R.id.rcvSocial);
        rcv.setNestedScrollingEnabled(false);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        adapterLock = new ListAppSocialMainAdapter(dataLocks, this);
        rcv.setAdapter(adapterLock);
        // A row's lock control opens the PIN screen after the ad step and records the row index
        // for the later refresh.
        adapterLock.setOnListAppLockCheckListen(i -> {
            MyAdmobController.showAdsFullBeforeDoAction(this, (o, i1) -> {
                pinLockPosition = i;
                addFragmentPinLock(dataLocks.get(i));
            });
        });
        initData();

        findViewById(R.id.tvSeeAll).setOnClickListener(v -> showSocialApp());
    }

    /**
     * Builds the installed-app list now if InstallApps already holds packages; otherwise it shows
     * a spinner and waits for ACTION_LOAD_INSTALL_FINISH.
     */
    private void initData() {
        if (InstallApps.get.isEmpty()) {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(InstallApps.ACTION_LOAD_INSTALL_FINISH);
            registerReceiver(receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters on the first delivery, so this receiver handles the finish
                    // broadcast exactly once; onDestroy unregisters it if it has not run.
                    unregisterReceiver(this);
                    receiver = null;
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    // Replaces the list rather than filling it, so a stored pinLockPosition now
                    // points into the new order.
                    dataLocks = new ArrayList<>(getInstalledApps());
                    adapterLock.setData(dataLocks);
                }
            }, filter);
        } else {
            findViewById(R.id.progress).setVisibility(View.GONE);
            dataLocks = new ArrayList<>(getInstalledApps());
            adapterLock.setData(dataLocks);
        }
    }

    /**
     * Rebuilds the installed-app list from scratch for callers outside this class.
     */
    public void updateData() {
        dataLocks = new ArrayList<>(getInstalledApps());
        adapterLock.setData(dataLocks);
    }

    /**
     * Columns are read in order as title, icon, url, show and id; an exception on a row stops
     * reading there and keeps the rows before it.
     */
    private void loadData() {
        apps.clear();
        Cursor cursor = db.rawQuery("SELECT * FROM applist WHERE show = 1", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        String title = cursor.getString(0);
                        String icon = cursor.getString(1);
                        String url = cursor.getString(2);
                        int show = cursor.getInt(3);
                        int id = cursor.getInt(4);
                        apps.add(new App(id, title, icon, url, show));
                    } catch (Exception e) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Sentinel Add tile, always last; with three visible rows the grid shows four tiles. Its
        // id 1002 makes onItemClicked open the add screen instead of a web page.
        apps.add(new App(1002, "Add", "add", "add", 1));
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs after the interstitial step: id 1002 opens the app-list fragment, any other id opens
     * that app's web page.
     */
    public void onItemClicked(App data) {
        MyAdmobController.showAdsFullBeforeDoAction(this, (o, i1) -> {
            if (data.getId() != 1002) {
                loadweb(data);
            } else {
                addapp();
            }
        });
    }

    /**
     * Wires the toolbar hamburger to the drawer and the time-limit button to addTimeLimit.
     */
    private void setNav() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Messenger Lite");
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        findViewById(R.id.btnTimeLimit).setOnClickListener(v -> addTimeLimit());
    }

    /**
     * On Android M and later the overlay permission is checked first; without it a dialog offers
     * the settings screen and nothing else runs.
     */
    private void addTimeLimit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MainActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("Please grant permission to enable Time Limit function!");
            builder.setPositiveButton("Set", (dialog, which) -> Utils.checkOverlayPermission(MainActivity.this));
            builder.setNegativeButton("No", null);
            builder.show();
            return;
        }
        // Usage access is requested next; below Lollipop without it the tap does nothing.
        if (!Utils.hasPermission(MainActivity.this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 2);
                Toast.makeText(this, "Please Enable Usage Access!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Both permissions present: the time-limit screen is added unless one is already
            // shown.
            if (getSupportFragmentManager().findFragmentByTag("timelimit") == null) {
                addFragmentAnimation(new TimeLimitFragment(), "timelimit", "timelimit");
            }
        }
    }

    /**
     * The passcode switch is the action view of the drawer's passcode menu item.
     */
    private void initLock() {
        NavigationView nav = findViewById(R.id.nav_view);
        nav.setNavigationItemSelectedListener(this);
        passCode = (Switch) nav.getMenu().findItem(R.id.passcode).getActionView();
        initPassCode();
        MyAdmobController.showNativeAds(findViewById(R.id.view11));
    }

    /**
     * Also called from onResume, so the switch matches the stored flag after PinActivity returns.
     */
    private void initPassCode() {
        passCode.setChecked(sharedPre.getpincheck());
        passCode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning on opens PinActivity with action=true instead of storing the flag here;
            // turning off clears it at once.
            if (isChecked) {
                startActivity(new Intent(MainActivity.this, PinActivity.class).putExtra("action", true));
            } else {
                sharedPre.putpincheck(false);
            }
        });
    }

    @Override
    protected void onStart() {
        sendTracker(false, getClass().getSimpleName());
        super.onStart();
    }

    /**
     * With event true, content becomes the event action; with false a screen view named after this
     * class is sent and content is not used.
     */
    public void sendTracker(Boolean event, String content) {
        Tracker mTracker = ((com.ralretra.dualmessengerlite.App) getApplication()).getDefaultTracker();
        if (event) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setAction(content)
                    .build());
        } else {
            mTracker.setScreenName(getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPassCode();
    }

    /**
     * Items that close the drawer wait 350 ms before acting, giving the drawer time to close;
     * feedback, rate and share act at once.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        MyAdmobController.showAdsFullBeforeDoAction(this, (o, i) -> {
            switch (item.getItemId()) {
                case R.id.applist:
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                    handler.postDelayed(this::addapp, 350);

                    break;
                case R.id.browser:
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                    handler.postDelayed(this::showDialogGoUrl, 350);

                    break;
                case R.id.feedback:
                    Utils.Feedback(MainActivity.this, "support@mail.example", "Messenger Lite");
                    break;
                case R.id.home:
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                    // Pops back-stack entries until none remain, returning to the bare home
                    // screen.
                    handler.postDelayed(() -> {
                        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
                        while (stackCount > 0) {
                            runOnUiThread(MainActivity.super::onBackPressed);
                            stackCount = getSupportFragmentManager().getBackStackEntryCount();
                        }
                    }, 350);
                    break;
                case R.id.lockapp:
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                    handler.postDelayed(() -> {
                        if (getSupportFragmentManager().findFragmentByTag("applock") == null) {
                            addFragmentAnimation(new ListAppLockFragment(), "applock", "applock");
                        }
                    }, 350);
                    break;
                case R.id.rate:
                    Utils.goToStore(MainActivity.this, "com.ralretra.dual.messenger.lite");
                    break;
                case R.id.screenlock:
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                    handler.postDelayed(() -> startActivity(new Intent(MainActivity.this, LockSettingActivity.class)), 350);
                    break;
                case R.id.share:
                    Utils.ShareApp(MainActivity.this, "com.ralretra.dual.messenger.lite");
                    break;
                case R.id.socialapp:
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                    handler.postDelayed(this::showSocialApp, 350);
                    break;
                case R.id.timelimit:
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                    handler.postDelayed(this::addTimeLimit, 350);

                    break;
            }
        });
        // Returning false leaves the tapped item unselected.
        return false;
    }

    /**
     * Asks for an address and opens it in the web screen.
     */
    private void showDialogGoUrl() {
        Dialog dialog = new Dialog(MainActivity.this, R.style.PauseDialogAnimation);
        dialog.setContentView(R.layout.dialog_inputurl);
        EditText url = dialog.findViewById(R.id.url);
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.go).setOnClickListener(v -> {
            App data = new App(1, url.getText().toString(), "o", (URLUtil.isNetworkUrl(url.getText().toString()) ? "" : "http://") + url.getText().toString(), 1);
            // Addresses containing "youtube" or "youtu.be" are refused with a toast and the dialog
            // stays open.
            if (!data.getUrl().contains("youtube") && !data.getUrl().contains("youtu.be") && !data.getUrl().contains("youtube.com")) {
                loadweb(data);
                dialog.dismiss();
            } else {
                Toast.makeText(MainActivity.this, "Can't use youtube under Google's policy!", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Adds the PIN screen for one app unless a PIN screen is already showing.
     */
    public void addFragmentPinLock(AppLock dataLock) {
        if (getSupportFragmentManager().findFragmentByTag("pinlock") == null) {
            addFragmentAnimation(PinLockFragment.newInstance(dataLock), "pinlock", "pinlock");
        }
    }

    private void addapp() {
        if (getSupportFragmentManager().findFragmentByTag("applist") == null) {
            addFragmentAnimation(new AppListFragment(), "applist", "applist");
        }
    }

    private void loadweb(App data) {
        if (getSupportFragmentManager().findFragmentByTag("web") == null) {
            sendTracker(true, "Open free app: " + data.getTitle());
            addFragmentAnimation(WebFragment.newInstance(data), "web", "web");
        }
    }

    private void showSocialApp() {
        if (getSupportFragmentManager().findFragmentByTag("social") == null) {
            socialFragment = SocialAppFragment.newInstance();
            addFragmentAnimation(socialFragment, "social", "social");
        }
    }

    /**
     * Only one hook is kept; a later call replaces the earlier one.
     */
    public void setOnBackListen(OnBack onBack) {
        this.onBack = onBack;
    }

    /**
     * Order: fragment hook, then drawer, then back stack, then exit.
     */
    @Override
    public void onBackPressed() {
        if (onBack != null) {
            isWebviewCanBack = false;
            // The press is consumed only if the hook runs the runnable before onBack returns.
            onBack.onBack(() -> isWebviewCanBack = true);
            if (isWebviewCanBack) return;
        }
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (stackCount > 0) {
            super.onBackPressed();
        } else {
            // A second press within 3000 ms of the first exits; later presses start the count
            // again.
            if (isExit) {
                onFinish();
            } else {
                Toast.makeText(MainActivity.this, "Press again to exit!", Toast.LENGTH_SHORT).show();
                isExit = true;
                new Handler().postDelayed(() -> isExit = false, 3000);
            }
        }
    }

    /**
     * Pro users exit straight away; otherwise exits alternate between the EzAd dialog and an
     * interstitial followed by ExitActivity.
     */
    private void onFinish() {
        if (com.ralretra.dualmessengerlite.App.isProVersion()) {
            Utils.finnishandremovetask(this);
            return;
        }

        SharedPreferences spre = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored flag defaults to true and is flipped on each exit, so the first exit shows
        // the dialog and the next shows the interstitial.
        boolean isFinnish = spre.getBoolean("isFinnish", true);
        spre.edit().putBoolean("isFinnish", !isFinnish).apply();

        if (isFinnish) {
            new EzAdDialog(this) {
                @Override
                public void onAction(Action action, String packageName) {
                    com.ralretra.dualmessengerlite.App.getContext().sendTrackerEvent(action.toString(), packageName);
                    // Any action other than SHOW closes the task; SHOW only records the event.
                    if (action != Action.SHOW) {
                        Utils.finnishandremovetask(MainActivity.this);
                    }
                }
            }.showDialog();
        } else {
            MyAdmobController.showAdsFullNow(this, (o, i) -> {
                startActivity(new Intent(this, ExitActivity.class));
                finish();
            });
        }
    }

    /**
     * Adds rather than replaces, so earlier screens stay beneath and return with back;
     * commitAllowingStateLoss lets the delayed drawer posts commit even after state is saved.
     */
    protected void addFragmentAnimation(@NonNull Fragment fragment, @NonNull String tag, @Nullable String backStackName) {
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(backStackName)
                .setCustomAnimations(R.anim.anim_in,
                        R.anim.anim_out,
                        R.anim.anim_in,
                        R.anim.anim_out)
                .add(R.id.main, fragment, tag)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // A receiver still waiting for the finish broadcast is unregistered here before the
        // database is closed.
        super.onDestroy();
        MyAdmobController.removeCallBack();
        if (receiver != null) unregisterReceiver(receiver);
        db.close();
        db.releaseReference();
    }

    public void LanChat(View view) {
        startActivity(new Intent(this, com.ralretra.dualmessengerlite.LanChat.activity.MainActivity.class));
    }

    public void setOnPinFinnishListen(OnPinFinnish pinFinnish) {
        this.pinFinnish = pinFinnish;
    }

    /**
     * Builds lock rows for installed packages, skipping this app's own package.
     */
    public ArrayList<AppLock> getInstalledApps() {
        ArrayList<String> list = InstallApps.get.getInstalls();
        // Reset and then summed over every installed package, including ones SocialManager
        // rejects, so the total is not limited to listed rows.
        Contain.ALL_TIME_OPEN_APP = 0;
        ArrayList<AppLock> dataActiveRoot = new ArrayList<>();
        for (String pkg : list) {
            if (!pkg.equals(getPackageName())) {
                AppLock data = new AppLock();
                data.setAppName(Utils.getAppNameFromPkgName(MainActivity.this, pkg));
                data.setAppid(pkg);
                data.setIcon(Utils.getIconFromPackage(MainActivity.this, pkg));
                data.setTimeopen(sharedPre.gettimeopenapp(pkg));
                Contain.ALL_TIME_OPEN_APP += data.getTimeopen();
                // A package with no applock row keeps the AppLock defaults for lock and PIN.
                Cursor c = db.rawQuery("SELECT islock,pin from applock"
                        + " where appid = ?", new String[]{data.getAppid()});
                if (c != null) {
                    if (c.moveToFirst()) {
                        data.setLock(Boolean.valueOf(c.getString(0)));
                        data.setPass(c.getString(1));
                    }
                    c.close();
                }

                // Only packages SocialManager accepts are listed.
                if (SocialManager.get.checkApp(pkg)) {
                    dataActiveRoot.add(data);
                }
            }
        }

        // Most-opened first; Collections.sort is stable, so open counts 5, 9, 9 give 9, 9, 5 with
        // the two 9s in install-list order.
        Collections.sort(dataActiveRoot, (o1, o2) -> {
            if (o1.getTimeopen() > o2.getTimeopen()) {
                return -1;
            } else if (o1.getTimeopen() < o2.getTimeopen()) {
                return 1;
            } else {
                return 0;
            }
        });
        return dataActiveRoot;
    }
}
