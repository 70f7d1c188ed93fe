/*
 * Runs as a sticky service that polls the foreground app once a second and reacts to app switches
 * with full-screen overlays added through WindowManager. On each tick, getPakageCurrent reloads
 * the locked-app list from applist.db and picks the top package by a method chosen by API level.
 * showscreenLoad then compares it with the package stored in SharedPre. On a switch it counts the
 * open and, through the main-thread handler, shows a usage overlay, which may lead into the PIN
 * overlay, or goes straight to the PIN overlay. While the same app stays on top it counts ticks
 * and opens ReminderActivity at 30, 60 or 120 minutes, depending on a per-app setting. appCurrent,
 * lockedApps and ticksInApp are written on the Timer thread and read inside posted lambdas.
 */
package com.ralretra.dualmessengerlite.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.activity.ReminderActivity;
import com.ralretra.dualmessengerlite.ads.Callback;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;
import com.ralretra.dualmessengerlite.lockScreen.LockScreenReceiver;
import com.ralretra.dualmessengerlite.utils.Contain;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.utils.SharedPrefs;
import com.ralretra.dualmessengerlite.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class ListenService extends Service {
    private BroadcastReceiver mReceiver;
    private Timer mTimer;
    /**
     * Last package seen by the poll; posted lambdas read the field when they run, so they see
     * whatever the latest tick wrote.
     */
    private String appCurrent = "";
    /**
     * Number of one-second polls the same package has stayed on top; reset to 0 on every switch.
     */
    private long ticksInApp = 0;
    private Handler handler;
    private TimerTask mTimerTask;
    private Context context;
    private WindowManager windowManager;
    private View lockView;
    /**
     * Reflected UsageStats field, looked up once and then reused on every later poll.
     */
    private Field mLastEventField;
    /**
     * Static, so the loaded passcode and the failure count are shared by every lock screen for the
     * life of the process. A correct PIN resets error.
     */
    private static String passcode;
    private static int error = 0;
    private SharedPre pre;
    /**
     * Replaced as a whole by getData on every poll rather than changed in place.
     */
    private ArrayList<String> lockedApps = new ArrayList<String>();
    /**
     * Built once per start in initWindow and shared by both overlays.
     */
    private WindowManager.LayoutParams mWindowsParams;
    private View timeView;

    @Override
    public void onCreate() {
        super.onCreate();
        // Listens for screen-off for the whole life of the service; onDestroy unregisters the same
        // receiver.
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.mReceiver = new LockScreenReceiver();
        registerReceiver(this.mReceiver, theFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only on O and later, matching BootReceiver's use of startForegroundService there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            NotificationUtil.createNotification(ListenService.this);

        context = getApplicationContext();
        // onStartCommand can run more than once; each call rebuilds the window params, SharedPre
        // and Handler. startRun cancels the previous timer, so only one poll loop runs.
        initWindow();
        pre = new SharedPre(this);
        handler = new Handler();
        startRun();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null redelivery is harmless.
        return START_STICKY;
    }

    private void startRun() {
        try {
            resetAll();
            // First tick immediately, then one every second.
            schedulePolling(0, 1);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The casts bind before the multiplication, so fractional seconds are dropped: 1.5 becomes
     * 1000 ms.
     */
    private void schedulePolling(float delaySeconds, float intervalSeconds) {
        mTimer = new Timer();
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Exceptions are swallowed here because an uncaught one would end the Timer
                    // thread and stop all later polls.
                    showscreenLoad();
                } catch (Exception e) {
                }
            }
        };

        mTimer.schedule(mTimerTask, (long) delaySeconds * 1000L,
                1000L * (long) intervalSeconds);
    }

    private void showscreenLoad() {
        // Appending "" turns a null package, which the usage-stats path can return, into "null",
        // so equals and contains below work.
        appCurrent = getPakageCurrent() + "";
        // Skipped packages are neither stored nor counted, so leaving one and returning to the
        // previous app is not seen as a switch.
        if (Contain.listAppSkip().contains(appCurrent)) {
            return;
        }
        // The switch test uses the package saved in SharedPre. When an overlay clears that value
        // to "", the next tick treats the app on top as newly opened.
        if (!appCurrent.equals(pre.getappcurrent())) {
            pre.putappcurrent(appCurrent);
            addtime(appCurrent);
            // Apps in the check list get the usage overlay first, which chains to the PIN overlay
            // only when the app is locked; other locked apps go straight to the PIN overlay.
            if (Contain.listAppCheck().contains(appCurrent)) {
                // Overlays must be built on the handler's thread, not on the Timer thread running
                // this method.
                handler.post(() -> {
                    if (lockedApps.contains(appCurrent)) {
                        showDialogTimeApp(true);
                    } else {
                        showDialogTimeApp(false);
                    }
                });
            } else if (lockedApps.contains(appCurrent)) {
                handler.post(() -> {
                    showDialogLock();
                });
            }
            ticksInApp = 0;
        } else {
            // The cap is 2*60*60+60 = 7260, so counting stops shortly after the last threshold at
            // 7200 and the three checks each match once per stay.
            if (ticksInApp < 2 * 60 * 60 + 60) {
                ticksInApp++;
                if (ticksInApp == 1800) {
                    // The stored per-app value selects the threshold: for example, a value of 2
                    // fires only when ticksInApp reaches 3600 polls, shown as 60 minutes.
                    if (SharedPrefs.getInstance().get(appCurrent, Integer.class) == 1) {
                        showDialog(appCurrent, 30);
                    }

                } else if (ticksInApp == 3600) {
                    if (SharedPrefs.getInstance().get(appCurrent, Integer.class) == 2) {
                        showDialog(appCurrent, 60);
                    }

                } else if (ticksInApp == 7200) {
                    if (SharedPrefs.getInstance().get(appCurrent, Integer.class) == 3) {
                        showDialog(appCurrent, 120);
                    }

                }
            }
        }

    }

    /**
     * The reminder length is in minutes. NEW_TASK with CLEAR_TASK replaces any existing task
     * of ReminderActivity.
     */
    private void showDialog(String app, int minutes) {
        // Started from a service context, so FLAG_ACTIVITY_NEW_TASK is required for startActivity
        // to work.
        handler.post(() -> {
            Intent i = new Intent(context, ReminderActivity.class);
            i.putExtra("data", app);
            i.putExtra("time", minutes);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(i);
        });
    }

    private void addtime(String appname) {
        // Raises both the per-app count in SharedPre and the global static total in Contain;
        // showDialogTimeApp divides one by the other.
        int openCount = pre.gettimeopenapp(appname) + 1;
        ++Contain.ALL_TIME_OPEN_APP;
        pre.puttimeopenapp(appname, openCount);
    }


    private void getData() {
        // Fills a local list and assigns the field only at the end, so readers never see a
        // half-filled list.
        ArrayList<String> lockedApps = new ArrayList<String>();
        SQLiteDatabase db;
        db = Utils.loadDB("applist.db", this);
        // The lock flag is stored as the text 'true'; this query runs on every one-second poll
        // because getPakageCurrent calls getData.
        Cursor cursor = db.rawQuery("SELECT appid from applock where islock = 'true'", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String app = cursor.getString(0);
                lockedApps.add(app);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        this.lockedApps = lockedApps;
    }

    private String getPakageCurrent() {
        try {
            getData();
        } catch (Exception e) {
        }

        // Picks the top package in one of three ways, by API level: running tasks before 21, a
        // process scan on exactly 21, and usage stats from 22 on. The first two return "XXX" when
        // they yield nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                if (tasks != null) {
                    ComponentName topActivity = tasks.get(0).topActivity;
                    if (topActivity.getPackageName() != null) {
                        return topActivity.getPackageName();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // Reads the hidden processState field by reflection; if the lookup fails, state stays
            // null and no process matches below.
            Field processStateField = null;
            try {
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField(
                        "processState");
            } catch (Exception ignored) {
            }
            try {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am
                        .getRunningAppProcesses();

                ActivityManager.RunningAppProcessInfo currentProcess = null;

                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && process.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                        Integer state = null;
                        try {
                            state = processStateField.getInt(process);
                        } catch (Exception ignored) {
                        }
                        // A foreground process with an unknown importance reason is chosen only
                        // when its reflected processState equals 2.
                        if (state != null && state == 2) {
                            currentProcess = process;
                            break;
                        }

                    }
                }
                // Falls back to the first listed process only when more than one is listed;
                // otherwise any exception below leads to the "XXX" return.
                if (currentProcess == null && processes.size() > 1) {
                    currentProcess = processes.get(0);
                }

                return currentProcess.processName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return getForegroundAppPackageName22up();
        }
        return "XXX";

    }

    @SuppressLint("NewApi")
    private String getForegroundAppPackageName22up() {
        String currentApp = null;
        UsageStatsManager usage = (UsageStatsManager) context.getApplicationContext()
                .getSystemService(USAGE_STATS_SERVICE);
        // Looks only at the last 20 seconds of daily usage stats.
        long time = System.currentTimeMillis();
        List<UsageStats> appList = usage
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                        time - 1000 * 20, time);

        if (appList != null) {
            // Keyed by last-used time, so two entries with the same timestamp keep only the later
            // one in list order.
            TreeMap<Long, UsageStats> mySortedMap = new TreeMap<>();
            for (UsageStats usageStats : appList) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!mySortedMap.isEmpty()) {
                // Most recently used first
                Iterator<Long> i = mySortedMap.navigableKeySet().descendingIterator();
                while (i.hasNext()) {
                    UsageStats usageStats = mySortedMap.get(i.next());
                    if (mLastEventField == null) {
                        try {
                            // getField finds only public fields; if this one is missing, the loop
                            // stops and the newest entry is used instead.
                            mLastEventField = UsageStats.class.getField("mLastEvent");
                        } catch (NoSuchFieldException ignored) {
                            break;
                        }
                    }
                    if (mLastEventField == null) {
                        // Stop immediately
                        break;
                    }
                    int lastEvent = 0;
                    try {
                        lastEvent = mLastEventField.getInt(usageStats);
                    } catch (IllegalAccessException ignored) {
                        break;
                    }
                    // Walks from newest to oldest and takes the first package whose last recorded
                    // event was a move to foreground.
                    if (lastEvent == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        currentApp = usageStats.getPackageName();
                        break;
                    }
                }
                // If no entry had that event, the most recently used package wins.
                if (currentApp == null) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
                return currentApp;
            }
            // Reached only when the 20-second window produced no stats; it then widens the search
            // to five hours.
            try {
                currentApp = getForgroundApp();
                if (!TextUtils.isEmpty(currentApp)) {
                    return currentApp;
                }
            } catch (Exception e) {
            }
        }

        // Null when usage stats returned no list or the wider search found nothing; showscreenLoad
        // turns that into "null".
        return null;
    }

    private String getForgroundApp() {

        UsageStatsManager andySUsageStatsManager = (UsageStatsManager) getSystemService(
                USAGE_STATS_SERVICE);
        long currentTime = System.currentTimeMillis();
        List<UsageStats> usageStatsList = andySUsageStatsManager
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000 * 60 * 300,
                        currentTime);
        if (usageStatsList != null && usageStatsList.size() > 0) {
            SortedMap<Long, UsageStats> usageStatsMap = new TreeMap<>();
            for (UsageStats usageStats : usageStatsList) {
                usageStatsMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!usageStatsMap.isEmpty()) {
                return usageStatsMap.get(usageStatsMap.lastKey()).getPackageName();
            }
        }
        return null;
    }

    /**
     * Cancels and nulls the task and the timer in separate try blocks, so a failure in one does
     * not stop the other.
     */
    private void resetAll() {
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimerTask = null;
        } catch (Exception e) {
        }
        try {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(this.mReceiver);
        super.onDestroy();
        resetAll();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the task is swiped away, schedules a one-shot alarm that restarts this service
        // about one second later.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.
                getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }

    private void initWindow() {
        // Full-screen overlay params: TYPE_APPLICATION_OVERLAY is required from O on, and
        // TYPE_SYSTEM_ERROR is used below that.
        mWindowsParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
    }

    private void showDialogTimeApp(Boolean isLock) {
        // Removes the previous usage overlay and stops its countdown, so at most one shows at a
        // time.
        if (timeView != null && timeView.getParent() != null) {
            handler.removeCallbacks(countdown);
            windowManager.removeView(timeView);
        }
        timeView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_time_app, null, false);
        String appname = pre.getappcurrent();
        int openCount = pre.gettimeopenapp(appname);
        // Integer percentage of all counted opens: for example, 3 opens out of 12 gives 25.
        int percent = (openCount * 100) / Contain.ALL_TIME_OPEN_APP;
        ((TextView) timeView.findViewById(R.id.tvAppName)).setText("Open " + openCount + " Time ( " + percent + "% )");
        ((ImageView) timeView.findViewById(R.id.imgLogoApp)).setImageDrawable(Utils.getIconFromPackage(this, appname));
        TextView btnSkip = timeView.findViewById(R.id.btnSkip);
        TextView tvTimeSkip = timeView.findViewById(R.id.tvTimeSkip);
        try {
            // If the overlay cannot be added, the method returns before any countdown or chaining
            // to the PIN overlay starts.
            windowManager.addView(timeView, mWindowsParams);
        } catch (Exception e) {
            return;
        }
        // The first decrement runs after one second, so the label shows 19 down to 0; at 0 the
        // overlay closes.
        secondsLeft = 20;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                secondsLeft--;
                tvTimeSkip.setText(String.valueOf(secondsLeft));
                if (secondsLeft < 1) {
                    try {
                        if (timeView != null && windowManager != null) {
                            windowManager.removeView(timeView);
                        }
                        if (isLock) {
                            showDialogLock();
                        }
                        // Stops any rerun still queued for this runnable.
                        handler.removeCallbacks(this);
                    } catch (Exception e) {
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        countdown = runnable;
        handler.postDelayed(runnable, 1000);
        // Skip ends the countdown early and chains to the PIN overlay under the same condition as
        // the timeout.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(runnable);
                try {
                    if (timeView != null && windowManager != null) {
                        windowManager.removeView(timeView);
                    }
                } catch (Exception e) {
                }
                if (isLock) {
                    showDialogLock();
                }
            }
        });

        // The ad callback closes the overlay without chaining to the PIN overlay and clears the
        // stored app, so the next poll sees a fresh switch.
        MyAdmobController.initAdsBannerDialog(timeView, true, new Callback() {
            @Override
            public void callBack(Object desiredObject, int id) {
                handler.removeCallbacks(runnable);
                if (timeView != null && windowManager != null) {
                    windowManager.removeView(timeView);
                }
                pre.putappcurrent("");
            }
        });

    }


    /**
     * Countdown of the usage overlay showing; showDialogTimeApp resets it to 20 each time and
     * stops the earlier overlay's countdown.
     */
    int secondsLeft = 10;
    /**
     * Lets the next showDialogTimeApp call cancel the countdown that is still running.
     */
    private Runnable countdown;

    private void showDialogLock() {
        // Replaces any PIN overlay already showing.
        if (lockView != null && lockView.getParent() != null) {
            windowManager.removeView(lockView);
        }
        lockView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_lock, null, false);
        try {
            windowManager.addView(lockView, mWindowsParams);
        } catch (Exception e) {
            return;
        }
        PinLockView mPinLockView = lockView.findViewById(R.id.pin_lock_view);
        IndicatorDots mIndicatorDots = lockView.findViewById(R.id.indicator_dots);
        ImageView btnClose = lockView.findViewById(R.id.btnClose);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        TextView tvPrompt = lockView.findViewById(R.id.textView);
        EditText editText = lockView.findViewById(R.id.error);
        ImageView imgLogo = lockView.findViewById(R.id.img2);
        // Close removes the overlay, sends the user to the home screen and clears the stored app.
        btnClose.setOnClickListener((v) -> {
            if (lockView != null && windowManager != null) {
                windowManager.removeView(lockView);
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            pre.putappcurrent("");
        });

        mPinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                // passcode is loaded from the database further down, before any PIN can be
                // entered; a match resets the shared failure count.
                if (pin.equals(passcode)) {
                    error = 0;
                    if (lockView != null && windowManager != null) {
                        windowManager.removeView(lockView);
                    }
                } else {
                    // The message counts failures out of 5, but the error view appears only once
                    // the count exceeds 5, which is on the sixth failure.
                    error++;
                    editText.setError("Fail! (" + error + "/5)");
                    if (error > 5) {
                        lockView.findViewById(R.id.viewerror).setVisibility(View.VISIBLE);
                    }
                    mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
                    mPinLockView.resetPinLockView();
                }
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
            }

        });

        SQLiteDatabase db;
        db = Utils.loadDB("applist.db", this.context);
        // The row is found by the stored current package; column 0 fills the prompt, column 4
        // becomes the passcode, and column 1 is passed to getIconFromPackage.
        Cursor cursor = db.rawQuery("SELECT * from applock where appid = ?", new String[]{String.valueOf(pre.getappcurrent())});
        if (cursor != null && cursor.moveToFirst()) {
            tvPrompt.setText("Enter passcode " + cursor.getString(0) + " app!");
            passcode = cursor.getString(4);
            imgLogo.setImageDrawable(Utils.getIconFromPackage(this.context, cursor.getString(1)));
        } else {
            // With no matching row, the overlay is removed straight away.
            if (lockView != null && windowManager != null) {
                windowManager.removeView(lockView);
            }
        }
        if (cursor != null) cursor.close();
        db.close();
        // Same as Close, but the user is not sent to the home screen.
        MyAdmobController.initAdsBannerDialog(lockView, false, (desiredObject, id) -> {
            if (lockView != null && windowManager != null) {
                windowManager.removeView(lockView);
            }
            pre.putappcurrent("");
        });


    }

}
