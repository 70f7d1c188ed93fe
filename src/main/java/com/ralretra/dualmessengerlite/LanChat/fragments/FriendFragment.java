package com.ralretra.dualmessengerlite.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ralretra.dualmessengerlite.LanChat.base.BaseFragment;
import com.ralretra.dualmessengerlite.LanChat.base.BaseRvAdapter;
import com.ralretra.dualmessengerlite.LanChat.base.BaseRvCell;
import com.ralretra.dualmessengerlite.LanChat.cells.EmptyCell;
import com.ralretra.dualmessengerlite.LanChat.cells.FriendCell;
import com.ralretra.dualmessengerlite.LanChat.cells.FriendRequestSetCell;
import com.ralretra.dualmessengerlite.LanChat.data.FriendManager;
import com.ralretra.dualmessengerlite.LanChat.data.FriendRequestManager;
import com.ralretra.dualmessengerlite.LanChat.data.MessageManager;
import com.ralretra.dualmessengerlite.LanChat.data.OnlineStateManager;
import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;
import com.ralretra.dualmessengerlite.LanChat.data.beans.MessageBean;
import com.ralretra.dualmessengerlite.LanChat.events.DeleteHistoryEvent;
import com.ralretra.dualmessengerlite.LanChat.events.DeviceEvent;
import com.ralretra.dualmessengerlite.LanChat.events.FriendRequestEvent;
import com.ralretra.dualmessengerlite.LanChat.events.NetworkStateEvent;
import com.ralretra.dualmessengerlite.LanChat.network.udp.UdpClient;
import com.ralretra.dualmessengerlite.LanChat.utils.MyToast;
import com.ralretra.dualmessengerlite.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendFragment extends BaseFragment {

    private static final String TAG = "FriendFragment";

    RecyclerView friendListRv;

    CoordinatorLayout coordinatorLayout;

    private BaseRvAdapter<BaseRvCell> adapter;

    /**
     * Friend rows keyed by IP address. Each init replaces the map so that it matches the adapter's
     * rows.
     */
    private Map<String, FriendCell> devices;
    private EmptyCell emptyCell;
    private FriendManager friendManager;
    private FriendRequestManager requestManager;
    private FriendRequestSetCell requestSetCell;
    private OnlineStateManager stateManager;
    private MessageManager messageManager;

    private Snackbar snackbar;
    /**
     * Kept in a field so that onStop can detach it from whichever snackbar is current.
     */
    private Snackbar.Callback callback;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        friendListRv = view.findViewById(R.id.friend_list);

        adapter = new BaseRvAdapter<>();
        friendListRv.setLayoutManager(new LinearLayoutManager(getContext()));
        friendListRv.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getContext()), DividerItemDecoration.VERTICAL));
        friendListRv.setAdapter(adapter);

        snackbar = Snackbar.make(coordinatorLayout, R.string.network_error, Snackbar.LENGTH_INDEFINITE);
        // a dismissed snackbar cannot be shown again, so prepare a fresh one
        callback = new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Replaces the field after each dismissal. Because the callback adds itself to the
                // new snackbar, every later dismissal again prepares a fresh one.
                FriendFragment.this.snackbar = Snackbar.make(coordinatorLayout, R.string.network_error, Snackbar.LENGTH_INDEFINITE);
                FriendFragment.this.snackbar.addCallback(this);
            }
        };
        snackbar.addCallback(callback);
    }

    @Override
    protected boolean registerEvent() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        friendManager = FriendManager.getInstance();
        requestManager = FriendRequestManager.getInstance();
        stateManager = OnlineStateManager.getInstance();
        messageManager = MessageManager.getInstance();

        init();
    }

    private void init() {
        // With item animations turned off, row updates redraw without animation.
        friendListRv.setItemAnimator(null);

        // empty
        emptyCell = new EmptyCell(getString(R.string.no_friend_advice));
        emptyCell.setDrawableResource(R.drawable.ic_box);

        // friendSet
        requestSetCell = new FriendRequestSetCell(requestManager.getPendingRequestCount());
        // The request counter cell is added first, so it sits at position 0, which onFriendRequest
        // depends on.
        adapter.clear();
        adapter.add(requestSetCell);

        devices = new HashMap<>(8);
        List<Device> deviceList = friendManager.getFriendList();
        // add cell list
        int size = deviceList.size();
        // With no saved friends the list shows only the header and the placeholder, and no packets
        // are sent.
        if (size == 0) {
            adapter.add(emptyCell);
            return;
        }

        for (Device device : deviceList) {
            // send a packet to every friend
            UdpClient.getClient().sendPacket(device.getIpAddress(), "ask friend");
            addFriend(device);
        }
    }

    /**
     * Adds a row only for an IP that is not yet in the map, so a second call for the same IP
     * leaves the existing row as it is. A new row takes its online state from OnlineStateManager,
     * and its last message, date and pending count from MessageManager.
     */
    public void addFriend(Device newFriend) {
        String ip = newFriend.getIpAddress();
        FriendCell friendCell = devices.get(ip);
        if (friendCell == null) {
            friendCell = new FriendCell(newFriend);
            friendCell.setState(stateManager.getState(friendCell.mData.getIpAddress()));

            devices.put(ip, friendCell);

            MessageBean messageBean = messageManager.getLastMessage(ip);
            if (messageBean != null) {
                friendCell.setLastMessage(messageBean.getMessage());
                friendCell.setLastDate(messageBean.getDate());
            }

            friendCell.setCount(messageManager.getPendingMessageCount(ip));

            adapter.add(friendCell);
        }

        // Once the header cell is listed the count is above zero, so the placeholder is removed on
        // each call, even when no row was added.
        if (adapter.getItemCount() > 0)
            adapter.remove(emptyCell);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The next onStart runs init again, which refills both.
        devices.clear();
        adapter.clear();
        snackbar.removeCallback(callback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendRequest(FriendRequestEvent friendRequestEvent) {
        // The count is read again from FriendRequestManager rather than from the event, and only
        // the header row at index 0 is redrawn.
        int count = requestManager.getPendingRequestCount();
        requestSetCell.setCount(count);
        adapter.notifyItemChanged(0);
    }

    /**
     * For a listed friend, the row takes the event's name and online state, and it is dropped when
     * the event says the device is no longer a friend. For an unlisted device that the event flags
     * as a friend, a row is added and the device is saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void invalidate(DeviceEvent deviceEvent) {

        Device device = deviceEvent.getDevice();
        String ip = device.getIpAddress();
        String newName = device.getUserName();
        FriendCell friendCell = devices.get(ip);

        if (friendCell != null) {
            // update userName and state
            friendCell.setUserName(newName);
            friendCell.setState(deviceEvent.isOnline());
            adapter.notifyDataSetChanged();
            Log.d(TAG, "Cập nhật tên người dùng hoặc trạng thái trực tuyến");

            if (!deviceEvent.isFriend()) {
                // remove from cell list
                devices.remove(ip);
                adapter.remove(friendCell);
                // The map is checked rather than the adapter count, because the header row keeps
                // that count at one or more.
                if (devices.isEmpty()) adapter.add(emptyCell);
                MyToast.show(getString(R.string.format_not_friend, newName));
            }
        } else {
            if (deviceEvent.isFriend()) {
                addFriend(device);
                friendManager.saveFriend(device);
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetworkEvent(NetworkStateEvent networkEvent) {
        if (!networkEvent.isAvailable()) {
            // Dismissing triggers the callback, which creates a fresh snackbar ready for the next
            // network loss.
            snackbar.show();
        } else {
            snackbar.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteHistory(DeleteHistoryEvent deleteHistoryEvent) {
        // Rebuilds the whole list so that message previews and counts are read again from
        // MessageManager after history is deleted.
        init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(MessageBean messageBean) {
        String ip = messageBean.getFromIpAddress();
        FriendCell cell = devices.get(ip);
        // A sender that is not a listed friend has no row.
        if (cell == null) return;
        int pos = adapter.getData().indexOf(cell);
        // File messages show a fixed label instead of their message text.
        if (messageBean.getType() == MessageBean.TYPE_FILE) {
            cell.setLastMessage("[Tập tin]");
        } else {
            cell.setLastMessage(messageBean.getMessage());
        }
        cell.setLastDate(messageBean.getDate());
        // Each received message adds one to the row's unread count.
        cell.increaseCount();
        adapter.notifyItemChanged(pos);
    }

}
