/*
 * Pin-entry screen for one app, passed in as a Parcelable argument; its behaviour depends on a
 * pinMode chosen from the app's stored pass and lock flag. Mode 0 asks for a new pin twice and
 * inserts an applock row when both entries match. Modes 1 and 2 check the entered pin against the
 * stored pass and set islock to true or false. Each successful path closes the screen, and
 * onDestroy then calls the activity's pin listeners so the list screens can reread the table.
 */
package com.ralretra.dualmessengerlite.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.model.AppLock;

@SuppressLint("ValidFragment")
public class PinLockFragment extends BaseFragment {
    private PinLockView pinLockView;
    private TextView title;
    private int pinMode = 0;
    private AppLock app;
    private ImageView iconapp;

    /**
     * Arguments survive when the fragment is recreated, unlike constructor fields; onViewCreated
     * reads the app back from them.
     */
    public static PinLockFragment newInstance(AppLock app) {
        PinLockFragment fragment = new PinLockFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("app", app);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // app is required, because initPin and getPinMode dereference it.
        if (getArguments() != null)
            app = getArguments().getParcelable("app");
        initback();
        initPin();
    }

    private void initPin() {
        iconapp = view.findViewById(R.id.img2);
        pinLockView = view.findViewById(R.id.pin_lock_view);
        pinLockView.setPinLockListener(mPinLockListener);
        mIndicatorDots = view.findViewById(R.id.indicator_dots);
        pinLockView.attachIndicatorDots(mIndicatorDots);
        title = view.findViewById(R.id.textView);
        pinMode = getPinMode();
        Log.d("devtag", String.valueOf(pinMode));
        if (pinMode == 0) {
            title.setText("Enter new Pincode");
        } else if (pinMode == 1) {
            title.setText("Enable " + app.getAppName() + " PinCode");
        } else {
            title.setText("Disable " + app.getAppName() + " PinCode");
        }
        iconapp.setImageDrawable(app.getIcon());
    }

    /**
     * A pass that is null or at most one character counts as unset and gives mode 0. Otherwise the
     * lock flag gives mode 2 when locked and mode 1 when unlocked. For example, pass "1234" with
     * lock false gives 1.
     */
    private int getPinMode() {
        if (app.getPass() == null || app.getPass().length() <= 1)
            return 0;
        if (app.getLock())
            return 2;
        return 1;
    }

    private void initback() {
        view.findViewById(R.id.back).setOnClickListener(view -> activity.onBackPressed());
    }

    /**
     * Stays 0 until the first entry in mode 0 is stored in pin0, then becomes 1, so the next
     * completed entry is compared with pin0.
     */
    int firstPinEntered = 0;
    String pin0;
    private IndicatorDots mIndicatorDots;
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            switch (pinMode) {
                case 0:
                    // On the first entry, keep the pin, change the prompt and clear the view for
                    // the confirming entry.
                    if (firstPinEntered == 0) {
                        firstPinEntered = 1;
                        pin0 = pin;
                        title.setText("Enter Pincode again");
                        mIndicatorDots.setIndicatorType(IndicatorDots.IndicatorType.FIXED);
                        pinLockView.resetPinLockView();
                        break;
                    }
                    if (pin.equals(pin0)) {
                        ContentValues values = new ContentValues();
                        values.put("name", app.getAppName());
                        values.put("appid", app.getAppid());
                        values.put("timeopen", 0);
                        values.put("islock", String.valueOf(true));
                        values.put("pin", pin);
                        // Inserts a new row with islock set to the text "true", the form that
                        // ListAppLockFragment parses.
                        db.insert("applock", null, values);
                        Toast.makeText(activity, "Success!", Toast.LENGTH_SHORT).show();
                        activity.onBackPressed();
                    } else {
                        // On a mismatch firstPinEntered stays 1 and pin0 is kept, so the next
                        // entry is compared with the same first pin.
                        Toast.makeText(activity, "Unstable Pincode!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // A wrong pin does nothing: no message is shown and the screen stays open.
                    if (app.getPass().equals(pin)) {
                        Toast.makeText(activity, app.getAppName() + " enable lock!", Toast.LENGTH_SHORT).show();
                        db.execSQL("UPDATE applock SET islock = 'true' where appid = '" + app.getAppid() + "'");
                        activity.onBackPressed();
                    }
                    break;
                case 2:
                    if (app.getPass().equals(pin)) {
                        Toast.makeText(activity, app.getAppName() + " disable lock!", Toast.LENGTH_SHORT).show();
                        db.execSQL("UPDATE applock SET islock = 'false' where appid = '" + app.getAppid() + "'");
                        activity.onBackPressed();
                    }
                    break;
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
    public void onDestroy() {
        // super.onDestroy has already closed this fragment's database; the listeners use their own
        // fragments' database handles.
        super.onDestroy();
        if (activity.pinFinnish != null) {
            activity.pinFinnish.onFragmentPinLockFinnish();
        }
        if (activity.onPinFinnishMain != null) {
            activity.onPinFinnishMain.onFragmentPinLockFinnish();
        }
    }

    @Override
    public int getLayoutid() {
        return R.layout.pin_fragment;
    }
}
