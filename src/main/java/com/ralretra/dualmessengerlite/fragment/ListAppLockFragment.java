/*
 * Lists installed launcher apps, except this one, with each app's lock state and pin from the
 * applock table, and opens the pin screen when a row is tapped. The list comes from InstallApps,
 * either at once or after the load-finished broadcast if that list is still empty. After the pin
 * screen closes, the activity calls onPinFinnish, which rereads the tapped row from applock so the
 * row shows the new state.
 */
package com.ralretra.dualmessengerlite.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.adapter.ListAppLockAdapter;
import com.ralretra.dualmessengerlite.callback.OnPinFinnish;
import com.ralretra.dualmessengerlite.model.AppLock;
import com.ralretra.dualmessengerlite.utils.Contain;
import com.ralretra.dualmessengerlite.utils.InstallApps;
import com.ralretra.dualmessengerlite.utils.Utils;

import java.util.ArrayList;

public class ListAppLockFragment extends BaseFragment implements ListAppLockAdapter.onListAppLock {
    private ArrayList<AppLock> datas;
    private RecyclerView rcv;
    private ListAppLockAdapter adapter;
    private ProgressBar progressBar;
    private BroadcastReceiver receiver;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(v -> activity.onBackPressed());
        // This is the listener that PinLockFragment's onDestroy reaches through the activity;
        // onDestroy here clears it.
        activity.setOnPinFinnishListen(onPinFinnish);
        progressBar = view.findViewById(R.id.progress);
        view.findViewById(R.id.info).setOnClickListener(v -> {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
            adb.setMessage("Note: Some devices require Auto Start permission! Please go to Setting then enable Auto Start to help app working properly.");
            adb.setPositiveButton("Ok", null);
            adb.show();
        });
        initList();
    }

    private void initList() {
        datas = new ArrayList<>();
        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with an empty list; setData later swaps in the loaded apps.
        adapter = new ListAppLockAdapter(datas, activity);
        adapter.setOnListAppLockCheckListen(this);
        rcv.setAdapter(adapter);
        // If the install list is not loaded yet, this waits for the LoadAppInstall broadcast. The
        // receiver unregisters itself on its first call, so it fills the list once; onDestroy
        // unregisters it if it has not run.
        if (InstallApps.get.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(InstallApps.ACTION_LOAD_INSTALL_FINISH);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    activity.unregisterReceiver(this);
                    receiver = null;
                    progressBar.setVisibility(View.GONE);
                    // This runs on the main thread, since the receiver is registered without a
                    // handler, so updating the views here is allowed.
                    datas = new ArrayList<>(getInstalledApps());
                    adapter.setData(datas);
                }
            };
            activity.registerReceiver(receiver, filter);
        } else {
            progressBar.setVisibility(View.GONE);
            datas = new ArrayList<>(getInstalledApps());
            adapter.setData(datas);
        }
    }

    OnPinFinnish onPinFinnish = new OnPinFinnish() {
        @Override
        public void onFragmentPinLockFinnish() {
            // Reads the row for the app tapped last, because selectedIndex is set in
            // onListAppLockCheck before the pin screen opens. Columns 3 and 4 are taken as islock
            // and pin, so the table's column order must put them there.
            Cursor cursor = db.rawQuery("SELECT * from applock where appid = '" + datas.get(selectedIndex).getAppid() + "'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // islock is stored as the text "true" or "false"; any other text, or null,
                    // parses as false.
                    datas.get(selectedIndex).setLock(Boolean.parseBoolean(cursor.getString(3)));
                    datas.get(selectedIndex).setPass(cursor.getString(4));
                    adapter.notifyItemChanged(selectedIndex);
                }
                cursor.close();
            }
        }
    };
    /**
     * Defaults to 0, so a callback before any tap rereads the first row.
     */
    private int selectedIndex = 0;

    @Override
    public void onListAppLockCheck(int position) {
        selectedIndex = position;
        activity.addFragmentPinLock(datas.get(position));
    }

    private ArrayList<AppLock> getInstalledApps() {
        ArrayList<String> installs = InstallApps.get.getInstalls();
        // The static total is reset and summed again on every build, so repeated calls do not
        // count twice.
        Contain.ALL_TIME_OPEN_APP = 0;
        ArrayList<AppLock> apps = new ArrayList<>();
        for (String s : installs) {
            // Skips this app's own package so it never appears in the list.
            if (s.equals(activity.getPackageName())) continue;
            AppLock app = new AppLock();
            app.setAppName(Utils.getAppNameFromPkgName(activity, s));
            app.setAppid(s);
            app.setIcon(Utils.getIconFromPackage(activity, s));
            app.setTimeopen(sharedPre.gettimeopenapp(s));
            Contain.ALL_TIME_OPEN_APP += app.getTimeopen();
            // When no applock row matches, setLock and setPass are not called for that app.
            Cursor cursor = db.rawQuery("SELECT islock,pin from applock where appid = '" + app.getAppid() + "'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    app.setLock(Boolean.parseBoolean(cursor.getString(0)));
                    app.setPass(cursor.getString(1));
                }
                cursor.close();
            }
            apps.add(app);
        }
        return apps;
    }

    @Override
    public void onDestroy() {
        // The listener reads this fragment's database, which super.onDestroy closes.
        activity.setOnPinFinnishListen(null);
        // receiver is non-null only while the broadcast has not arrived, so this avoids
        // unregistering it twice.
        if (receiver != null) activity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int getLayoutid() {
        return R.layout.fragment_applistlock;
    }
}
