/*
 * Shows a PIN pad that either sets a new PIN or checks the stored one, chosen by the boolean
 * "action" extra, which defaults to setting. When setting, the first completed entry is kept in
 * firstPin and a second, matching entry saves the PIN and turns the pin-check flag on. When
 * checking, a match forwards to MainActivity with the "url" extra or, without it, to
 * SplashActivity after raising the static pinVerified flag that SplashActivity reads and clears.
 * Wrong PINs are counted, and from the sixth one an interstitial runs, after which an error view
 * is shown and back is disabled.
 */
package com.ralretra.dualmessengerlite.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;
import com.ralretra.dualmessengerlite.utils.Config;
import com.ralretra.dualmessengerlite.utils.DebugLog;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.utils.Utils;

public class PinActivity extends AppCompatActivity {
    EditText editText;
    PinLockView pinLockView;
    IndicatorDots mIndicatorDots;
    String firstPin;
    SharedPre sharedPre;
    TextView title;
    /**
     * Only a starting value; onCreate replaces it with the "action" extra.
     */
    Boolean isSettingNewPin = true;
    int errorCount = 0;
    /**
     * Cleared once the lockout view appears, after which onBackPressed does nothing.
     */
    Boolean backEnabled = true;
    /**
     * 0 while the first entry is awaited and 1 for the confirmation; it never returns to 0, so
     * after a mismatch the next entry is still compared with firstPin.
     */
    int pinStep = 0;
    /**
     * Static so SplashActivity can read it; set just before SplashActivity is launched after a
     * correct PIN and cleared there.
     */
    static boolean pinVerified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from the orientation request is swallowed so the screen still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
        }
        overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
        setContentView(R.layout.activity_pin);
        sharedPre = new SharedPre(this);

        // Ads are set up only while no config has been loaded yet or the rfs flag is stored, and
        // each ad type is further gated by its own Config switch.
        if (!(sharedPre.getisloadconfig()) || sharedPre.getrfs()) {
            if(Config.admob_show_banner)
            {
                DebugLog.d("hoang","admob_show_banner");
                MyAdmobController.initAdsBanner(this,false);
            }
            if(Config.admob_show_inter)
            {
                DebugLog.d("hoang","admob_show_inter");
                MyAdmobController.initAdsFull(this,null);
            }
        }

        editText = findViewById(R.id.error);
        pinLockView = findViewById(R.id.pin_lock_view);
        pinLockView.setPinLockListener(mPinLockListener);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(mIndicatorDots);
        title = findViewById(R.id.textView);
        // false means verify the stored PIN; a missing extra means set a new one.
        isSettingNewPin = getIntent().getBooleanExtra("action", true);
        if (isSettingNewPin) {
            title.setText("Enter new Pincode");
        } else {
            title.setText("Enter PinCode");
        }

        App.getContext().sendTrackerScreen(getClass().getSimpleName());
    }



    // New pin: entered twice and must match. Existing pin: checked against the stored one.
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            if (isSettingNewPin) {
                if (pinStep == 0) {
                    pinStep = 1;
                    firstPin = pin;
                    title.setText("Enter Pincode again");
                    // Switches the dots to the library's FIXED type, then clears the digits so the
                    // confirmation starts empty.
                    mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
                    pinLockView.resetPinLockView();
                } else {
                    if (pin.equals(firstPin)) {
                        // The PIN is saved before the pin-check flag, which makes SplashActivity
                        // route later launches here in check mode.
                        sharedPre.putpin(pin);
                        sharedPre.putpincheck(true);
                        Toast.makeText(PinActivity.this, "Success!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(PinActivity.this, "Unstable Pincode!", Toast.LENGTH_SHORT).show();
                        // Only the digits are cleared; the user stays on the confirmation step and
                        // must type firstPin again.
                        pinLockView.resetPinLockView();
                    }
                }
            } else {
                if (pin.equals(sharedPre.getpin())) {
                    Toast.makeText(PinActivity.this, "Success", Toast.LENGTH_SHORT).show();
                    // A non-empty "url" extra goes straight to MainActivity with it, and
                    // pinVerified is not set on this path.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
                        startActivity(new Intent(PinActivity.this, MainActivity.class).putExtra("url",getIntent().getStringExtra("url")));
                        finish();
                    } else {
                        // Together with the "ispinsusess" extra, this lets SplashActivity skip the
                        // PIN screen once instead of sending the user back here.
                        pinVerified = true;
                        startActivity(new Intent(PinActivity.this, SplashActivity.class).putExtra("ispinsusess",true));
                        finish();
                    }
                } else {
                    errorCount++;
                    // For example, the third wrong PIN shows "Fail! (3/5)".
                    editText.setError("Fail! (" + errorCount + "/5)");
                    // True only from the sixth wrong PIN on, and again on every later failure; the
                    // lockout view and the disabling of back happen inside the ad callback.
                    if (errorCount > 5) {
                        MyAdmobController.showAdsFullBeforeDoAction(PinActivity.this, (status, reward) -> {
                            findViewById(R.id.viewerror).setVisibility(View.VISIBLE);
                            backEnabled = false;
                        });
                    }
                    mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
                    pinLockView.resetPinLockView();
                }
            }
        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
        }
    };

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            // In set mode back returns normally; in check mode it calls Utils.finnishandremovetask
            // with this activity.
            if(isSettingNewPin)
            {
                super.onBackPressed();
            }
            else
            {
                Utils.finnishandremovetask(this);
            }

        }
    }
}
