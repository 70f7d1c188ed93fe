/*
 * Lists the device's launchable apps together with each one's saved time limit. onViewCreated
 * finds the progress bar, then wires a RecyclerView to a ListAppDeviceLimitAdapter and starts a
 * LoadData task. The task shows the bar and queries PackageManager off the main thread. When it
 * finishes, it hides the bar and hands the list to the adapter. The task is kept in a field so
 * onDestroy can cancel it.
 */
package com.ralretra.dualmessengerlite.fragment.timelimit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.adapter.ListAppDeviceLimitAdapter;
import com.ralretra.dualmessengerlite.fragment.BaseFragment;
import com.ralretra.dualmessengerlite.model.AppLock;
import com.ralretra.dualmessengerlite.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceAppFragment extends BaseFragment {
    private ListAppDeviceLimitAdapter adapter;
    private LoadData loadData;
    private ProgressBar mProgress;
    private ArrayList<AppLock> datas;
    private SharedPrefs sharedPrefs = SharedPrefs.getInstance();

    @Override
    public int getLayoutid() {
        return R.layout.fragment_limitapplist;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must be found before the task starts, because onPreExecute makes it visible.
        mProgress = view.findViewById(R.id.progress);
        initData(view);
    }

    private void initData(View view) {
        RecyclerView rcv = view.findViewById(R.id.rcv);
        datas = new ArrayList<>();
        // The adapter starts with an empty list and receives the loaded list later through
        // setData.
        adapter = new ListAppDeviceLimitAdapter(datas, activity);
        rcv.setLayoutManager(new LinearLayoutManager(activity));
        rcv.setAdapter(adapter);
        initData();
    }

    private void initData() {
        loadData = new LoadData();
        loadData.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the bar and adapter
        // are not touched after destroy; true also interrupts the worker thread if it is running.
        if(loadData != null) loadData.cancel(true);
    }

    @SuppressLint("StaticFieldLeak")
    class LoadData extends AsyncTask<Void, Void, ArrayList<AppLock>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<AppLock> doInBackground(Void... voids) {
            // Runs on a worker thread and uses the fragment's activity field as the Context.
            return getInstalledApps(activity);
        }

        @Override
        protected void onPostExecute(ArrayList<AppLock> appList) {
            super.onPostExecute(appList);
            mProgress.setVisibility(View.GONE);
            // Copied into a new list, so datas no longer refers to the list that was passed to the
            // adapter's constructor.
            datas = new ArrayList<>(appList);
            adapter.setData(datas);
        }
    }

    private ArrayList<AppLock> getInstalledApps(Context context) {
        ArrayList<AppLock> list = new ArrayList<>();

        PackageManager pm = context.getPackageManager();

        // ACTION_MAIN with CATEGORY_LAUNCHER matches launcher activities, so an app with two
        // launcher icons gives two entries.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos=pm.queryIntentActivities(intent, 0);
        // Sorted by display label, loaded through the PackageManager.
        Collections.sort(
                resolveInfos,
                new ResolveInfo.DisplayNameComparator(pm));

        for(int index = 0; index < resolveInfos.size(); index++) {
            ResolveInfo ri = resolveInfos.get(index);
            String packageName=ri.activityInfo.applicationInfo.packageName;
            // Excludes this app from the list.
            if (!packageName.equals(context.getPackageName())) {

                AppLock app = new AppLock();

                app.setAppName(ri.loadLabel(context.getPackageManager()).toString());
                app.setAppid(ri.activityInfo.applicationInfo.packageName);
                app.setIcon(ri.loadIcon(context.getPackageManager()));
                // The limit is stored in SharedPrefs under the package name; FreeAppFragment
                // keys its web apps by title.
                app.setTimelimit(sharedPrefs.get(app.getAppid(), Integer.class));
                list.add(app);
            }
        }
        return list;
    }

}
