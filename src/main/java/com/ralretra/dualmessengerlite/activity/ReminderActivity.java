/*
 * Shows a non-cancelable reminder dialog saying how many minutes an app has been used, taking the
 * package name from the "data" extra and the minutes from the "time" extra, which defaults to 0.
 * Closing the dialog finishes the activity.
 */
package com.ralretra.dualmessengerlite.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.R;

public class ReminderActivity extends AppCompatActivity {
    /**
     * Package name from the "data" extra, used by getAppName.
     */
    private String appname;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appname = getIntent().getStringExtra("data");
        Dialog dialog = new Dialog(this, R.style.Translucent);
        dialog.setContentView(R.layout.dialog_reminder);
        // Not cancelable, so back presses and outside touches leave it open; only btnClose
        // dismisses it.
        dialog.setCancelable(false);
        String text = "You have used " + getAppName() + " for " + getIntent().getIntExtra("time", 0) + " minutes.\nPlease consider turn it off & spend time for real life activity.";
        ((TextView) dialog.findViewById(R.id.tv1)).setText(text);
        dialog.findViewById(R.id.btnClose).setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
        // Every dismissal, including the one from btnClose, finishes the activity.
        dialog.setOnDismissListener((dialogInterface) -> finish());
    }

    /**
     * Returns the installed app's label, or the raw package name when the package is not found.
     */
    private String getAppName() {
        ApplicationInfo ai;
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            ai = pm.getApplicationInfo(appname, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return (ai != null ? pm.getApplicationLabel(ai) : appname).toString();
    }
}
