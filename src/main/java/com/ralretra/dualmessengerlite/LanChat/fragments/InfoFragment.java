/*
 * Shows a friend's detail page, with an initial-letter avatar, the name and the IP address, built
 * from the two strings passed to newInstance. It offers two actions: clearing chat history with
 * that address and removing the friend. Each action runs only from the
 * MyAdmobController.showAdsFullBeforeDoAction callback. Removal goes through a confirmation dialog
 * built once in onViewCreated. Its confirm button deletes the friend from FriendManager, sends a
 * "not friend" UDP packet to the address and goes back. When the address equals this device's own
 * IP, both action buttons are hidden.
 */
package com.ralretra.dualmessengerlite.LanChat.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.LanChat.base.ToolbarFragment;
import com.ralretra.dualmessengerlite.LanChat.data.FriendManager;
import com.ralretra.dualmessengerlite.LanChat.data.MessageManager;
import com.ralretra.dualmessengerlite.LanChat.network.udp.UdpClient;
import com.ralretra.dualmessengerlite.LanChat.utils.IpHelper;
import com.ralretra.dualmessengerlite.LanChat.utils.MyToast;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.ads.Callback;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;

import java.util.Objects;

public class InfoFragment extends ToolbarFragment {

    /**
     * Argument keys written by newInstance and read by onCreate; the two must match.
     */
    private static final String USER_NAME = "userName";
    private static final String IP_ADDRESS = "ipAddress";

    private String userName;
    private String ipAddress;
    /**
     * The null check builds the dialog only once and keeps it across view recreations. unFriend
     * therefore relies on onViewCreated having run at least once.
     */
    private AlertDialog warningDialog;

    TextView avatar;
    TextView userNameText;
    TextView ipAddressText;

    public InfoFragment() {

    }

    public static InfoFragment newInstance(String userName, String ipAddress) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString(USER_NAME, userName);
        args.putString(IP_ADDRESS, ipAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString(USER_NAME);
            ipAddress = getArguments().getString(IP_ADDRESS);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatar = view.findViewById(R.id.avatar);
        userNameText = view.findViewById(R.id.user_name_tv);
        ipAddressText = view.findViewById(R.id.ip_address_tv);

        view.findViewById(R.id.delete_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteHistory is called only inside the callback, so nothing is deleted unless
                // the ad controller invokes it.
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int id) {
                        deleteHistory();
                    }
                });

            }
        });

        view.findViewById(R.id.un_friend_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int id) {
                        unFriend();
                    }
                });

            }
        });

        // The avatar shows the first character of the name. substring(0,1) needs a non-null,
        // non-empty userName; for example, "Anna" gives "A".
        avatar.setText(userName.substring(0,1));
        userNameText.setText(userName);
        ipAddressText.setText(ipAddress);

        if (warningDialog == null) {
            warningDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.dialog_delete_user)
                    .setMessage(R.string.dialog_delete_user_warning)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Steps in order: remove the friend locally, notify the peer at that
                            // address over UDP, then leave this page.
                            FriendManager.getInstance().deleteFriend(ipAddress);
                            UdpClient.getClient().sendPacket(ipAddress,"not friend");
                            Objects.requireNonNull(getActivity()).onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        // The own profile cannot be unfriended or have its history cleared here
        if (IpHelper.getIpAddress().equals(ipAddress)) {
            // INVISIBLE rather than GONE keeps the buttons' space in the layout, so the page keeps
            // its shape.
            view.findViewById(R.id.delete_history).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.un_friend_button).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter){
            return AnimationUtils.loadAnimation(getContext(),R.anim.anim_in);
        }
        return AnimationUtils.loadAnimation(getContext(),R.anim.anim_out);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_user_detail);
    }

    /**
     * Removes only the messages stored for this friend's address, then shows a toast with the name
     * filled into format_delete_history.
     */
    public void deleteHistory() {
        MessageManager.getInstance().deleteAllMessage(ipAddress);
        MyToast.show(getString(R.string.format_delete_history, userName));
    }

    /**
     * Only opens the confirmation; the removal itself happens in the dialog's confirm handler.
     */
    public void unFriend() {
        warningDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
