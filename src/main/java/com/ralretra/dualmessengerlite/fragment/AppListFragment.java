/*
 * Shows the rows of the applist table in a four-column grid and lets the user toggle each row's
 * show flag, writing the change straight back to the table. onViewCreated builds the adapter over
 * an empty list, and loaddata then fills that same list from the database and notifies the
 * adapter. When the fragment is destroyed it calls the activity's onListAppAddBack listener so the
 * caller can react to changed flags.
 */
package com.ralretra.dualmessengerlite.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.adapter.ListAppAddAdapter;
import com.ralretra.dualmessengerlite.model.App;

import java.util.ArrayList;

public class AppListFragment extends BaseFragment {
    private ArrayList<App> apps;
    private ListAppAddAdapter adapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rcv = view.findViewById(R.id.rcv);
        apps = new ArrayList<>();
        // loaddata fills this same list object in place and then notifies the adapter, so it must
        // not be replaced.
        adapter = new ListAppAddAdapter(AppListFragment.this, apps);
        rcv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rcv.setHasFixedSize(true);
        rcv.setAdapter(adapter);
        loaddata();
        initback();
    }

    private void initback() {
        view.findViewById(R.id.back).setOnClickListener(view -> activity.onBackPressed());
    }

    private void loaddata() {
        // Columns are read by index: 0 title, 1 icon, 2 url, 3 show, 4 id. The table's
        // column order must match.
        Cursor cursor = db.rawQuery("SELECT * FROM applist", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    // A read error stops the loop but keeps the rows added so far, because the
                    // catch below is empty.
                    apps.clear();
                    do {
                        String title = cursor.getString(0);
                        String icon = cursor.getString(1);
                        String url = cursor.getString(2);
                        int show = cursor.getInt(3);
                        int id = cursor.getInt(4);
                        apps.add(new App(id, title, icon, url, show));
                    } while (cursor.moveToNext());
                } catch (Exception e) {

                }
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips show between 0 and 1 and updates the view before the database. The row is matched by
     * title, so every row that shares that title gets the same value.
     */
    public void AddClick(App app, int position) {
        if (app.getShow() == 0) {
            app.setShow(1);
            adapter.notifyItemChanged(position);
            db.execSQL("UPDATE applist SET show = 1 WHERE title = ?", new Object[]{app.getTitle()});
        } else {
            app.setShow(0);
            adapter.notifyItemChanged(position);
            db.execSQL("UPDATE applist SET show = 0 WHERE title = ?", new Object[]{app.getTitle()});
        }
    }

    @Override
    public void onDestroy() {
        // onBack is passed null here, so the listener gets no OnCanBack handle.
        if (activity.onListAppAddBack != null) {
            activity.onListAppAddBack.onBack(null);
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutid() {
        return R.layout.fragment_applist;
    }
}
