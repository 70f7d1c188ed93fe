package com.ralretra.dualmessengerlite.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralretra.dualmessengerlite.LanChat.base.ToolbarFragment;
import com.ralretra.dualmessengerlite.LanChat.network.udp.UdpClient;
import com.ralretra.dualmessengerlite.LanChat.utils.ImmHelper;
import com.ralretra.dualmessengerlite.LanChat.utils.MyToast;
import com.ralretra.dualmessengerlite.LanChat.utils.PreferencesHelper;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.ads.Callback;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;

import java.util.Objects;

public class EditFragment extends ToolbarFragment {

    /**
     * Holds the name as it was loaded when the view was created; confirm compares the field
     * against it to decide whether anything changed.
     */
    private String userName;

    EditText userNameEt;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userNameEt = view.findViewById(R.id.edit_user_name);

        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int code) {
                        // The callback's arguments are ignored, so confirm runs whatever object
                        // and code the ad controller passes back.
                        confirm();
                    }
                });
            }
        });

        userName = PreferencesHelper.getUserName();
        userNameEt.setText(userName);
        userNameEt.requestFocus();

        ImmHelper.showSoftInput(userNameEt);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_edit_user_name);
    }

    public void confirm() {
        String currentName = userNameEt.getText().toString();
        if (TextUtils.isEmpty(currentName)) {
            MyToast.show("Usename not empty\uff01");
            return;
        }

        // Example: if "Ann" was loaded and the field still says "Ann", only "No change" is shown;
        // if the field says "Bob", then "Bob" is saved and the "change" broadcast is sent.
        if (!userName.equals(currentName)) {
            PreferencesHelper.setUserName(currentName);
            MyToast.show("Susscess change");
            UdpClient.getClient().sendBroadcast("change");
        } else {
            MyToast.show("No change");
        }

        // Both branches leave the screen, while an empty name returns earlier so the user can
        // correct it. requireNonNull throws if the fragment is no longer attached to an activity.
        Objects.requireNonNull(getActivity()).onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard opened in onViewCreated is closed through the field's window token whenever
        // the screen stops.
        ImmHelper.hideSoftInput(userNameEt.getWindowToken());
    }

}
