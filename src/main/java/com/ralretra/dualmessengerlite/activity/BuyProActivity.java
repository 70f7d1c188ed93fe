package com.ralretra.dualmessengerlite.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of MainActivity: sets the content view from getLayoutId.
 */
public abstract class BuyProActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();
}
