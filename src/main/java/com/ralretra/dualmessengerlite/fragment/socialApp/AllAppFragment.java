/*
 * Lists installed packages for which SocialManager.get.checkApp returns false, leaving out this
 * app's own package, so the user can pick apps to add. On view creation it builds a RecyclerView
 * with a ListSocialAppAdapter and fills it from InstallApps. When the adapter reports a pick, the
 * listener sets SocialAppFragment's shared upDate flag. It then reloads the sibling "Added App"
 * page through activity.socialFragment, so both tabs agree.
 */
package com.ralretra.dualmessengerlite.fragment.socialApp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.adapter.ListSocialAppAdapter;
import com.ralretra.dualmessengerlite.fragment.BaseFragment;
import com.ralretra.dualmessengerlite.model.SocialApp;
import com.ralretra.dualmessengerlite.utils.InstallApps;
import com.ralretra.dualmessengerlite.utils.SocialManager;
import com.ralretra.dualmessengerlite.utils.Utils;

import java.util.ArrayList;

public class AllAppFragment extends BaseFragment {
    private ListSocialAppAdapter adapter;
    private ArrayList<SocialApp> socialApps;

    /**
     * The bundle is empty, so the instance carries no arguments.
     */
    public static AllAppFragment newInstance() {
        Bundle args = new Bundle();
        AllAppFragment fragment = new AllAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutid() {
        return R.layout.fragment_social_content;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initRcv must run first, because updateData hands its list to the adapter that initRcv
        // creates.
        initRcv();
        updateData();
    }

    /**
     * Rebuilds the list from scratch on each call and is public so the other page can trigger it.
     * Example: installs [a, b, own package] with checkApp(b) true give a list holding only a. If
     * InstallApps.get is empty, setData is not called and the adapter keeps what it showed before.
     */
    public void updateData() {
        socialApps = new ArrayList<>();
        if(!InstallApps.get.isEmpty()) {
            for(String pkg : InstallApps.get.getInstalls()) {
                if(!SocialManager.get.checkApp(pkg) && !pkg.equals(activity.getPackageName())) {
                    SocialApp socialApp = new SocialApp();
                    // Name and icon are resolved from the package through Utils for each entry as
                    // the list is built.
                    socialApp.setAppName(Utils.getAppNameFromPkgName(activity, pkg));
                    socialApp.setAppId(pkg);
                    socialApp.setIconApp(Utils.getIconFromPackage(activity, pkg));
                    socialApps.add(socialApp);
                }
            }
            adapter.setData(socialApps);
        }
    }

    private void initRcv() {
        RecyclerView rcv = view.findViewById(R.id.rcv);
        adapter = new ListSocialAppAdapter(activity);
        rcv.setLayoutManager(new LinearLayoutManager(activity));
        rcv.setAdapter(adapter);
        adapter.setOnAddAppListen(new ListSocialAppAdapter.OnAddAppListen() {
            @Override
            public void isCheck(SocialApp socialApp) {
                // Tells SocialAppFragment.onStop to refresh the activity. mainAppFragment is the
                // "Added App" page.
                SocialAppFragment.upDate = true;
                // mainAppFragment is assigned by SocialAppFragment's pager and is null until that
                // page has been built or restored.
                activity.socialFragment.mainAppFragment.updateData();
            }
        });
    }
}
