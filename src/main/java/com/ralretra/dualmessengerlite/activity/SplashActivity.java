/*
 * Routes the launch either to the PIN check or, through intent(), to MainActivity after an
 * interstitial. The PIN check is used when the pin-check flag is stored, except right after a
 * successful check, which is signalled by the "ispinsusess" extra together with
 * PinActivity.pinVerified. Otherwise pro users go straight on; others either load the ad directly
 * when rfs is stored or first fetch config with GetConfig. A 5 second handler fallback also calls
 * intent(), and isRunning, cleared in onDestroy, keeps late callbacks from acting.
 */
package com.ralretra.dualmessengerlite.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import cheoapp.admin.ezlife.com.ezad.EzAdDialog;

import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;
import com.ralretra.dualmessengerlite.asyntasks.GetConfig;
import com.ralretra.dualmessengerlite.utils.Config;
import com.ralretra.dualmessengerlite.utils.DebugLog;
import com.ralretra.dualmessengerlite.utils.InstallApps;
import com.ralretra.dualmessengerlite.utils.SharedPre;

public class SplashActivity extends AppCompatActivity {
    /**
     * true from onCreate until onDestroy; async callbacks and intent() check it.
     */
    boolean isRunning;
    private Handler handler;
    private Runnable runnable;
    SharedPre sharedPre;

    public SplashActivity() {
        // Created in the constructor so the fallback is posted to the thread that creates the
        // activity.
        this.handler = new Handler();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {

        this.fixAndroidO();
        super.onCreate(savedInstanceState);
        isRunning = true;
        setContentView(R.layout.activity_load_screen);
        MyAdmobController.initAdsFull(this, null);
        EzAdDialog.loadJson(this);
        InstallApps.get.synApp();

        sharedPre = new SharedPre(this);
        Boolean ispinchecked = sharedPre.getpincheck();
        Boolean ispinsusess = getIntent().getBooleanExtra("ispinsusess", false);
        // Both signals are needed, and clearing the static flag means only this launch skips the
        // PIN; the next launch asks again.
        if (ispinsusess && PinActivity.pinVerified) {
            PinActivity.pinVerified = false;
            ispinchecked = false;
        }
        // Config.rfs takes the stored load-config flag before any route is chosen.
        Config.rfs = sharedPre.getisloadconfig();
        if (ispinchecked) {
            // Check mode; finishing here keeps back from returning to the splash.
            startActivity(new Intent(this, PinActivity.class).putExtra("action", false));
            finish();
        } else {
            if (!App.isProVersion()) {
                if (sharedPre.getrfs()) {
                    MyAdmobController.initAdsFull(this, (status, reward) -> {
                        intent();
                    });
                } else {
                    DebugLog.d("hoang", "vào getConfig");
                    // A GetConfig subclass whose onPostExecute continues only while the activity
                    // is still running.
                    new GetConfig(sharedPre) {
                        @Override
                        protected void onPostExecute(String rs) {
                            super.onPostExecute(rs);
                            if (isRunning) {
                                // If neither condition holds, no ad callback is set and the 5
                                // second fallback moves on.
                                if (sharedPre.getrfs() || (sharedPre.getisloadconfig() && Config.applovin_show_inter)) {
                                    MyAdmobController.initAdsFull(SplashActivity.this, (status, reward) -> {
                                        intent();
                                    });
                                }
                            }
                        }
                    }.execute("https://ads-config.example/app_ads.json");
                }
            } else {
                intent();
            }
        }
        // Scheduled on every path, including the PIN path, so intent() relies on isRunning to
        // decide whether to act.
        initHandler();

    }

    // Fallback: continue to the main screen after 5 seconds if nothing else did.
    private void initHandler() {
        runnable = () -> intent();
        handler.postDelayed(runnable, 5000);
    }

    final void intent() {
        // Cancels the pending fallback, so an ad callback that arrives within 5 seconds stops the
        // timer from running intent() again.
        handler.removeCallbacks(runnable);
        if (isRunning) {
            MyAdmobController.showAdsFullBeforeDoAction(SplashActivity.this, (status, reward) -> {
                // setFlags replaces any existing flags with FLAG_ACTIVITY_CLEAR_TOP before
                // MainActivity starts, and the splash then finishes.
                this.startActivity(new Intent(SplashActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            });
        }
    }

    private void fixAndroidO() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so pending callbacks see the activity as gone.
        isRunning = false;
        super.onDestroy();
    }

}
