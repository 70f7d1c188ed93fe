/*
 * Shows the web apps marked show = 1 in the applist table, each with its time limit. The rows are
 * read once on view creation through the inherited db handle. Each row becomes an App whose limit
 * is looked up in SharedPrefs by title. The adapter holds the same apps list that loaddata fills,
 * so notifyDataSetChanged is enough to display the rows.
 */
package com.ralretra.dualmessengerlite.fragment.timelimit;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.adapter.ListAppFreeLimitAdapter;
import com.ralretra.dualmessengerlite.fragment.BaseFragment;
import com.ralretra.dualmessengerlite.model.App;
import com.ralretra.dualmessengerlite.utils.SharedPrefs;

import java.util.ArrayList;

public class FreeAppFragment extends BaseFragment {

    private ListAppFreeLimitAdapter adapter;
    private ArrayList<App> apps;
    private SharedPrefs sharedPrefs = SharedPrefs.getInstance();

    @Override
    public int getLayoutid() {
        return R.layout.fragment_limitapplist;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(view);
    }

    private void initData(View view) {
        RecyclerView rcv = view.findViewById(R.id.rcv);
        apps = new ArrayList<>();
        // The adapter shares the apps list, so changes made to it in place appear after a notify.
        adapter = new ListAppFreeLimitAdapter(activity, apps);
        rcv.setLayoutManager(new LinearLayoutManager(activity));
        rcv.setAdapter(adapter);

        loaddata();
    }

    private void loaddata() {
        // Cleared first so the list holds only this query's rows.
        apps.clear();
        // Reads by column position (0 title, 1 icon, 4 id), so the applist column order must
        // stay the same.
        String sql = "SELECT * FROM applist WHERE show = 1";
        Cursor c = db.rawQuery(sql, null);
        // moveToFirst returns false for an empty result; nothing is added and the empty list is
        // shown.
        if (c != null && c.moveToFirst()) {
            do {
                try{
                    String title = c.getString(0);
                    String icon = c.getString(1);
                    int timelimit = sharedPrefs.get(title, Integer.class);
                    int id = c.getInt(4);
                    apps.add(new App(id, title, icon, timelimit));
                } catch (Exception e){
                    break;
                }
            } while (c.moveToNext());
        }
        // The cursor is closed on both the filled and the empty path.
        if (c != null) c.close();
        adapter.notifyDataSetChanged();
    }
}
