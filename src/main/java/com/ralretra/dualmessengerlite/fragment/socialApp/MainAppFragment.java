/*
 * Shows the apps SocialManager currently holds as a checkable list. initRcv builds the
 * RecyclerView and a ListSocialCheckAdapter. updateData then replaces the adapter's data with
 * SocialManager.get.getListApp. A change reported by the adapter sets SocialAppFragment.upDate and
 * reloads the sibling "All App" page, mirroring the listener in AllAppFragment.
 */
package com.ralretra.dualmessengerlite.fragment.socialApp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.adapter.ListSocialCheckAdapter;
import com.ralretra.dualmessengerlite.fragment.BaseFragment;
import com.ralretra.dualmessengerlite.model.SocialApp;
import com.ralretra.dualmessengerlite.utils.SocialManager;

import java.util.ArrayList;

public class MainAppFragment extends BaseFragment {
    private ListSocialCheckAdapter adapter;
    private ArrayList<SocialApp> socialApps;

    public static MainAppFragment newInstance() {
        Bundle args = new Bundle();
        MainAppFragment fragment = new MainAppFragment();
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

        // The adapter has to exist before updateData passes it the list.
        initRcv();
        updateData();
    }

    /**
     * Public so AllAppFragment can reload this page after an app is added; it relies on initRcv
     * having created adapter.
     */
    public void updateData() {
        socialApps = SocialManager.get.getListApp(activity);
        adapter.setData(socialApps);
    }

    private void initRcv() {
        RecyclerView rcv = view.findViewById(R.id.rcv);
        adapter = new ListSocialCheckAdapter(activity);
        rcv.setLayoutManager(new LinearLayoutManager(activity));
        rcv.setAdapter(adapter);
        adapter.setOnAddAppListen(new ListSocialCheckAdapter.OnAddAppListen() {
            @Override
            public void isCheck(SocialApp socialApp) {
                // Tells SocialAppFragment.onStop to refresh the activity. allAppFragment is the
                // "All App" page.
                SocialAppFragment.upDate = true;
                activity.socialFragment.allAppFragment.updateData();
            }
        });
    }
}
