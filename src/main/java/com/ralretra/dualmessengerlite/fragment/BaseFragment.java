/*
 * Gives subclasses the hosting MainActivity, an open applist.db handle, preferences and the
 * inflated root view, all set in onCreateView from the layout id that each subclass returns. The
 * database is closed in onDestroy, so subclasses must finish their database work before they call
 * super.onDestroy.
 */
package com.ralretra.dualmessengerlite.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.utils.Utils;

public abstract class BaseFragment extends Fragment {
    public MainActivity activity;
    public View view;
    public SQLiteDatabase db;
    public SharedPre sharedPre;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws if the fragment is hosted by any activity other than MainActivity.
        activity = (MainActivity) getActivity();
        db = Utils.loadDB("applist.db", activity);
        sharedPre = new SharedPre(activity);
        view = inflater.inflate(getLayoutid(), container, false);
        return view;
    }

    public abstract int getLayoutid();

    @Override
    public void onStart() {
        activity.sendTracker(false, getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }
}
