/*
 * Collects a user name and signs the user in by posting a LogStateEvent with that name and true on
 * the default EventBus, after the online button's ad callback fires. online rejects an empty name
 * with a toast. showResult then checks NetworkState and either reports a network error, or hides
 * the keyboard, shows a success toast and posts the event. Touching the item_view area hides the
 * soft keyboard without consuming the touch.
 */
package com.ralretra.dualmessengerlite.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralretra.dualmessengerlite.LanChat.base.ToolbarFragment;
import com.ralretra.dualmessengerlite.LanChat.events.LogStateEvent;
import com.ralretra.dualmessengerlite.LanChat.utils.ImmHelper;
import com.ralretra.dualmessengerlite.LanChat.utils.MyToast;
import com.ralretra.dualmessengerlite.LanChat.utils.NetworkState;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.ads.Callback;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;

import org.greenrobot.eventbus.EventBus;

public class LoginFragment extends ToolbarFragment {

    EditText userNameEt;
    Button onlineButton;


    /**
     * The text is read at call time. TextUtils.isEmpty rejects only null or zero-length input, so
     * a name of three spaces passes through to showResult.
     */
    public void online() {
        String userName = userNameEt.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            MyToast.show(R.string.toast_user_name_is_empty);
        } else {
            showResult(userName);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameEt = view.findViewById(R.id.input_user_name);
        onlineButton = view.findViewById(R.id.online_button);

        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int id) {
                        online();
                    }
                });

            }
        });

        view.findViewById(R.id.item_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeInputMethod();
                // Returning false leaves the touch unconsumed, so the touched view still handles
                // it normally.
                return false;
            }
        });
    }

    /**
     * Touches views, shows toasts and posts the event, so it must run on the main thread. The
     * sign-in event is posted only when NetworkState reports no error.
     */
    @MainThread
    public void showResult(String userName) {
        if (NetworkState.isError()) {
            MyToast.show(R.string.network_error);
        } else {
            ImmHelper.hideSoftInput(onlineButton.getWindowToken());
            MyToast.show(R.string.online_successful);
            EventBus.getDefault().post(new LogStateEvent(userName, true));
        }
    }

    /**
     * Always returns true; the touch listener ignores the value.
     */
    public boolean closeInputMethod() {
        ImmHelper.hideSoftInput(userNameEt.getWindowToken());
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }
}
