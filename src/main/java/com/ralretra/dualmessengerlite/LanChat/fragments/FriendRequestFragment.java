package com.ralretra.dualmessengerlite.LanChat.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ralretra.dualmessengerlite.LanChat.base.BaseRvAdapter;
import com.ralretra.dualmessengerlite.LanChat.base.ToolbarFragment;
import com.ralretra.dualmessengerlite.LanChat.cells.FriendRequestCell;
import com.ralretra.dualmessengerlite.LanChat.data.FriendRequestManager;
import com.ralretra.dualmessengerlite.LanChat.data.beans.FriendRequestBean;
import com.ralretra.dualmessengerlite.LanChat.utils.NotificationHelper;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.ads.Callback;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;

import java.util.Objects;

public class FriendRequestFragment extends ToolbarFragment {

    private static final String TAG = "FriendRequestFragment";

    RecyclerView requestRv;

    private AlertDialog warningDialog;

    /**
     * Rows are rebuilt from FriendRequestManager on every resume, so this adapter holds no state
     * of its own between visits.
     */
    private BaseRvAdapter<FriendRequestCell> adapter;

    private FriendRequestManager requestManager;

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_friend_request_list);
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_friend_request_fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_request;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = FriendRequestManager.getInstance();

        adapter = new BaseRvAdapter<>();
        // The dialog is built once, in onCreate. requireNonNull throws if the fragment has no
        // context yet.
        warningDialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                .setTitle(R.string.dialog_delete_request_warning)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored requests are deleted first and the adapter is cleared
                        // afterwards, so the screen matches the stored state.
                        requestManager.deleteAllRequest();
                        adapter.clear();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every notification posted through NotificationHelper is cancelled whenever this screen
        // comes to the front.
        NotificationHelper.get().cancelAll();

        // Removes the rows from index 0 up to the current count, so reloading does not duplicate
        // rows left from an earlier visit.
        adapter.remove(0, adapter.getItemCount());

        for (FriendRequestBean requestBean : requestManager.getRequestList()) {
            adapter.add(new FriendRequestCell(requestBean));
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requestRv = view.findViewById(R.id.request_list);
        requestRv.setLayoutManager(new LinearLayoutManager(getContext()));
        requestRv.setAdapter(adapter);

        // getToolbar comes from ToolbarFragment, which builds the menu from hasMenu and getMenuId.
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {

                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int code) {
                        // The item is checked only inside the ad callback, so the ad shows for any
                        // menu click. With no rows listed, the delete action stops before the
                        // dialog.
                        if (item.getItemId() == R.id.delete_all) {
                            if (adapter.getItemCount() == 0) {
                                return;
                            }
                            warningDialog.show();
                        }
                    }
                });
                // Returns true for every item, which marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing on stop pairs with the reload in onResume.
        adapter.clear();
    }
}
