/*
 * Hosts a two-page ViewPager, with FriendFragment at index 0 and UserFragment at index 1, switched
 * by the chat and user tab views. It also wires a toolbar menu whose on_line_list item asks for
 * the device list screen by posting a FragmentEvent on the default EventBus. The page fragments
 * are created in onCreate and handed to a FragmentPagerAdapter on the child fragment manager in
 * onViewCreated. Each tab tap and menu tap first goes through
 * MyAdmobController.showAdsFullBeforeDoAction, and the action runs only in its callback.
 */
package com.ralretra.dualmessengerlite.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ralretra.dualmessengerlite.LanChat.base.ToolbarFragment;
import com.ralretra.dualmessengerlite.LanChat.events.FragmentEvent;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.ads.Callback;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainFragment extends ToolbarFragment {

    private static final String TAG = "MainFragment";
    /**
     * Filled in onCreate. The order of this list fixes the page indices that toChatView and
     * toUserView hard-code as 0 and 1.
     */
    private List<Fragment> fragments;

    ViewPager viewPager;
    View chatView;
    View userView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment friendFragment = new FriendFragment();
        Fragment userFragment = new UserFragment();

        fragments = new ArrayList<>(2);
        fragments.add(friendFragment);
        fragments.add(userFragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.view_pager);
        chatView = view.findViewById(R.id.chat_view);
        userView = view.findViewById(R.id.user_view);
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int id) {
                        toChatView();
                    }
                });

            }
        });
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int id) {
                        toUserView();
                    }
                });

            }
        });

        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int id) {
                        if (item.getItemId() == R.id.on_line_list) {
                            EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_DEVICE_LIST));
                        }
                    }
                });

                // Returns true at once to mark the click as handled, even though the action runs
                // later in the callback.
                return true;
            }
        });

        // Uses the child fragment manager because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pages come from the list by position; getCount gives 2, so positions are 0 and
                // 1.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }


    /**
     * Index 0 is FriendFragment, the first fragment added in onCreate.
     */
    public void toChatView() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Index 1 is UserFragment, the second fragment added in onCreate.
     */
    public void toUserView() {
        viewPager.setCurrentItem(1);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Together with getMenuId, this makes the toolbar inflate menu_main, whose on_line_list item
     * the listener in onViewCreated checks.
     */
    @Override
    protected boolean hasMenu() {
        return true;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_main;
    }

}
