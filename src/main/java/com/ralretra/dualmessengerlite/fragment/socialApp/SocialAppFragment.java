/*
 * Hosts two tabs, "All App" and "Added App", in a ViewPager bound to a TabLayout. It keeps a
 * reference to each page so that each page's listener can refresh the other through the activity.
 * The static upDate flag is cleared when the view is created and set by either page on a change.
 * onStop reads the flag to decide whether the activity must reload its data. onPause saves
 * SocialManager's map, and Android runs onPause before onStop.
 */
package com.ralretra.dualmessengerlite.fragment.socialApp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.fragment.BaseFragment;
import com.ralretra.dualmessengerlite.utils.SocialManager;

public class SocialAppFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Static and package-private, so both pages can set it without a reference to this fragment.
     * Because it outlives the instance, onViewCreated resets it.
     */
    static boolean upDate;
    /**
     * Public so the pages can reach each other through activity.socialFragment; each field is null
     * until the pager supplies that page.
     */
    public AllAppFragment allAppFragment;
    public MainAppFragment mainAppFragment;

    public static SocialAppFragment newInstance() {
        Bundle args = new Bundle();
        SocialAppFragment fragment = new SocialAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutid() {
        return R.layout.fragment_social_app;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnBack).setOnClickListener(v -> activity.onBackPressed());
        initTab();
        // Cleared on each view creation so that a change from an earlier visit does not trigger a
        // refresh.
        upDate = false;
    }

    private void initTab() {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        // Tab titles come from the adapter's getPageTitle once the adapter is set.
        tabLayout.setupWithViewPager(viewPager);

        // getItem makes a new page whenever the pager asks for one. allAppFragment and
        // mainAppFragment point to the pages shown for positions 0 and 1, new or restored by the
        // child manager.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0:
                        allAppFragment = AllAppFragment.newInstance();
                        return allAppFragment;
                    case 1:
                        mainAppFragment = MainAppFragment.newInstance();
                        return mainAppFragment;
                    default:
                        // getCount is 2, so only positions 0 and 1 are requested.
                        return null;
                }
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int i) {
                // super returns the fragment the child manager already holds for this position
                // when there is one, a case getItem never sees, so the fields are set here as
                // well. Any position other than 0 is cast as position 1.
                Object page = super.instantiateItem(container, i);
                if (i == 0) allAppFragment = (AllAppFragment) page;
                else mainAppFragment = (MainAppFragment) page;
                return page;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public CharSequence getPageTitle(int pos) {
                switch (pos) {
                    case 0:
                        return "All App";
                    case 1:
                        return "Added App";
                    default:
                        return "";
                }
            }
        });
    }



    @Override
    public void onPause() {
        super.onPause();
        SocialManager.get.saveMap();
    }

    @Override
    public void onStop() {
        super.onStop();
        // activity can be null once the fragment is detached; the activity reloads only when a
        // page flagged a change.
        if(activity != null) {
            if (upDate) activity.updateData();
        }
    }
}
