/*
 * Shows the signed-in user's own profile: the name from PreferencesHelper, its first letter as the
 * avatar, and this device's IP from IpHelper. It offers three actions, each run only from a
 * MyAdmobController.showAdsFullBeforeDoAction callback. Clearing history wipes all messages in
 * MessageManager and posts a DeleteHistoryEvent. Logging out posts a LogStateEvent with a null
 * name and false. Editing posts a FragmentEvent asking for the edit screen. The fragment only
 * posts these events on the default EventBus; what follows is left to the subscribers.
 */
package com.ralretra.dualmessengerlite.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.LanChat.base.BaseFragment;
import com.ralretra.dualmessengerlite.LanChat.data.MessageManager;
import com.ralretra.dualmessengerlite.LanChat.events.DeleteHistoryEvent;
import com.ralretra.dualmessengerlite.LanChat.events.FragmentEvent;
import com.ralretra.dualmessengerlite.LanChat.events.LogStateEvent;
import com.ralretra.dualmessengerlite.LanChat.utils.IpHelper;
import com.ralretra.dualmessengerlite.LanChat.utils.MyToast;
import com.ralretra.dualmessengerlite.LanChat.utils.PreferencesHelper;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.ads.Callback;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;

import org.greenrobot.eventbus.EventBus;

public class UserFragment extends BaseFragment {


    TextView avatar;
    TextView userNameTv;
    TextView ipAddressTv;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatar = view.findViewById(R.id.avatar);
        userNameTv = view.findViewById(R.id.user_name_tv);
        ipAddressTv = view.findViewById(R.id.ip_address_tv);

        view.findViewById(R.id.delete_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int id) {
                        deleteHistory();
                    }
                });

            }
        });

        view.findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int id) {
                        logout();
                    }
                });
            }
        });

        view.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int id) {
                        editUserName();
                    }
                });
            }
        });


        // Both values are read once when the view is created, so a name changed later shows only
        // after the view is rebuilt.
        String userName = PreferencesHelper.getUserName();
        String ipAddress = IpHelper.getIpAddress();
        // With no saved name, the avatar and name keep their layout text, while the IP is set
        // either way. A saved empty name would make substring(0, 1) throw.
        if (userName != null) {
            avatar.setText(userName.substring(0, 1));
            userNameTv.setText(userName);
        }
        ipAddressTv.setText(ipAddress);

    }

    /**
     * Unlike InfoFragment's per-address delete, deleteAll clears every stored conversation. The
     * event is posted after the delete, so any subscriber sees the emptied store.
     */
    public void deleteHistory() {
        MessageManager.getInstance().deleteAll();
        MyToast.show(R.string.delete_all_history_success);
        EventBus.getDefault().post(new DeleteHistoryEvent());
    }

    public void logout() {
        // A null name with false marks sign-out, the counterpart of LoginFragment's event that
        // carries the name and true.
        EventBus.getDefault().post(new LogStateEvent(null, false));
    }

    public void editUserName() {
        // Asks for the edit screen by event rather than opening it here.
        EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_EDIT));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }
}
