/*
 * Builds the time-limit screen. It has a back button and an info dialog about the Auto Start
 * permission. It also has two tabs, "Free App" and "Device App", in a ViewPager bound to a
 * TabLayout. The pager adapter creates a new FreeAppFragment or DeviceAppFragment whenever it
 * needs page 0 or page 1, and no reference to either page is kept. Each page loads its own list
 * when its view is created.
 */
package com.ralretra.dualmessengerlite.fragment.timelimit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.fragment.BaseFragment;

public class TimeLimitFragment extends BaseFragment {

    @Override
    public int getLayoutid() {
        return R.layout.fragment_timelimit;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(v -> activity.onBackPressed());
        initTablayout(view);
        view.findViewById(R.id.info).setOnClickListener(v -> {
            // The positive button has no listener, so "Ok" only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("Note: Some devices require Auto Start permission! Please go to Setting then enable Auto Start to help app working properly.");
            builder.setPositiveButton("Ok", null);
            builder.show();
        });
    }

    private void initTablayout(View view) {
        TabLayout tabLayout = view.findViewById(R.id.tablayout);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);

        // The child fragment manager nests the pages under this fragment, so they are saved and
        // removed along with it.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0:
                        // FragmentStatePagerAdapter can drop a page's fragment and call getItem
                        // again. Each call therefore builds a fresh page that reloads its data.
                        return new FreeAppFragment();

                    case 1:
                        return new DeviceAppFragment();
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public CharSequence getPageTitle(int i) {
                switch (i) {
                    case 0:
                        return "Free App";
                    case 1:
                        return "Device App";
                    default:
                        return "";
                }
            }
        });
    }
}
