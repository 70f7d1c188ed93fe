/*
 * Collects the package names of every app with a launcher activity on a worker thread and hands
 * them to InstallApps. It then broadcasts ACTION_LOAD_INSTALL_FINISH from the UI thread, which
 * ListAppLockFragment waits for when that list is still empty.
 */
package com.ralretra.dualmessengerlite.asyntasks;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.utils.InstallApps;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadAppInstall extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        getInstallApps();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        App.getContext().sendBroadcast(new Intent().setAction(InstallApps.ACTION_LOAD_INSTALL_FINISH));
    }

    private void getInstallApps() {
        Map<String, String> packageNames = new HashMap<>();
        PackageManager pm = App.getContext().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);
        // The display-name order is lost afterwards, because the names go into a HashMap, which
        // keeps no order.
        Collections.sort(launchables,
                new ResolveInfo.DisplayNameComparator(pm));
        for (int i = 0; i < launchables.size(); i++) {
            String packageName = launchables.get(i).activityInfo.applicationInfo.packageName;
            // Using the name as both key and value collapses an app with several launcher
            // activities into one entry.
            packageNames.put(packageName, packageName);
        }
        // updateMap runs on the worker thread, before onPostExecute sends the broadcast.
        InstallApps.get.updateMap(packageNames);
    }
}
