package com.ralretra.dualmessengerlite.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralretra.dualmessengerlite.utils.Utils;

/**
 * Started after the exit ad; leaves the app and removes its task.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.finnishandremovetask(this);
    }
}
