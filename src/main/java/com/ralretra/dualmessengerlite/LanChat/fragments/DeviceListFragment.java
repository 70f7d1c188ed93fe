/*
 * Shows the devices that currently announce themselves on the local network and keeps that list in
 * step with device and friend-reply events. onCreate builds the adapter and an IP-keyed map once.
 * onViewCreated wires up the RecyclerView and pull-to-refresh. onStart empties both, shows the
 * placeholder cell and broadcasts "online" so that peers answer. The answers arrive on the main
 * thread as DeviceEvent objects: online ones add or update a row, and offline ones drop it and
 * bring the placeholder back when nothing is left. FriendRequestEvent replies mark a row as a
 * friend and store the device through FriendManager.
 */
package com.ralretra.dualmessengerlite.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralretra.dualmessengerlite.LanChat.base.BaseRvAdapter;
import com.ralretra.dualmessengerlite.LanChat.base.BaseRvCell;
import com.ralretra.dualmessengerlite.LanChat.base.ToolbarFragment;
import com.ralretra.dualmessengerlite.LanChat.cells.DeviceCell;
import com.ralretra.dualmessengerlite.LanChat.cells.EmptyCell;
import com.ralretra.dualmessengerlite.LanChat.data.FriendManager;
import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;
import com.ralretra.dualmessengerlite.LanChat.events.DeviceEvent;
import com.ralretra.dualmessengerlite.LanChat.events.FriendRequestEvent;
import com.ralretra.dualmessengerlite.LanChat.network.udp.UdpClient;
import com.ralretra.dualmessengerlite.LanChat.utils.MyToast;
import com.ralretra.dualmessengerlite.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceListFragment extends ToolbarFragment {

    private static final String TAG = "DeviceListFragment";

    /**
     * Maps each peer's IP address to its row, so repeated announcements from the same IP update
     * that row instead of adding a second one.
     */
    private Map<String, DeviceCell> devices;
    private BaseRvAdapter<BaseRvCell> adapter;
    private EmptyCell emptyCell;
    private FriendManager friendManager;

    SwipeRefreshLayout refreshLayout;

    RecyclerView deviceListRv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        deviceListRv = view.findViewById(R.id.device_list);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh sends the "online" query again. The spinner stops at once
                // because the answers arrive later as DeviceEvents, not as a result of this call.
                UdpClient.getClient().sendBroadcast("online");
                refreshLayout.setRefreshing(false);
            }
        });

        emptyCell = new EmptyCell(getString(R.string.no_device_online));
        emptyCell.setDrawableResource(R.drawable.ic_cry);

        deviceListRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter was created in onCreate, which runs before onViewCreated, so it is already
        // set here.
        deviceListRv.setAdapter(adapter);
    }


    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_online_device_list);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter and the map are both emptied on every start, so the list is rebuilt from
        // fresh answers to the broadcast below. The placeholder stays in view until the first
        // online device arrives.
        adapter.clear();
        devices.clear();
        adapter.add(emptyCell);

        UdpClient.getClient().sendBroadcast("online");
        // addDevice and onFriend both use friendManager, and this is where it is assigned.
        friendManager = FriendManager.getInstance();
    }

    @Override
    protected boolean registerEvent() {
        return true;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_menu);
        } else {
            return AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out_menu);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are created once per fragment instance, and onStart clears them rather than
        // replacing them.
        devices = new HashMap<>(8);
        adapter = new BaseRvAdapter<>();
    }

    /**
     * addDevice and removeDevice both receive every DeviceEvent. Each one checks isOnline, so
     * online events are handled here and offline events are handled in removeDevice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addDevice(DeviceEvent deviceEvent) {
        if (!deviceEvent.isOnline())
            return;

        Device newDevice = deviceEvent.getDevice();
        String ip = newDevice.getIpAddress();
        String newName = newDevice.getUserName();
        DeviceCell existedDevice = devices.get(ip);
        // not existed
        if (existedDevice == null) {

            DeviceCell deviceCell = new DeviceCell(newDevice);
            devices.put(ip, deviceCell);
            adapter.add(deviceCell);

            // For a device seen for the first time, the device is saved again through
            // FriendManager when isUserNameChange reports true for it.
            if (friendManager.isUserNameChange(newDevice)) {
                friendManager.saveFriend(newDevice);
            }

        } else {
            // information not change
            boolean isFriend = deviceEvent.isFriend();
            Device cellData = existedDevice.mData;
            // An existing row is left untouched when its friend flag and its user name both
            // already match the event, which avoids a redraw for repeated announcements.
            if (cellData.isFriend() == isFriend && cellData.getUserName().equals(newName))
                return;

            existedDevice.setFriend(isFriend);
            existedDevice.setUserName(newName);

            // The position is looked up in the adapter data because the rows have no fixed index,
            // and the placeholder can sit among them.
            int index = adapter.getData().indexOf(existedDevice);
            adapter.notifyItemChanged(index);
        }


        // Any path that reaches this point has just added or updated a device row, so the count is
        // above zero and the placeholder is removed.
        if (adapter.getItemCount() > 0)
            adapter.remove(emptyCell);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeDevice(DeviceEvent deviceEvent) {
        if (deviceEvent.isOnline())
            return;

        // The row is found by IP through the map, and both the map entry and the adapter row are
        // removed, which keeps the two collections matching.
        DeviceCell deviceCell = devices.remove(deviceEvent.getIpAddress());
        adapter.remove(deviceCell);
        // When the last device goes offline the list becomes empty and the placeholder comes back.
        if (adapter.getItemCount() == 0)
            adapter.add(emptyCell);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriend(FriendRequestEvent requestEvent) {
        Log.d(TAG, "onFriend");
        // Only answers to requests are handled here; events with isRequest true are ignored.
        if (requestEvent.isRequest())
            return;

        Device newDevice = requestEvent.getDevice();
        String ip = newDevice.getIpAddress();
        String newName = newDevice.getUserName();
        DeviceCell deviceCell = devices.get(ip);

        // accepted
        if (requestEvent.isAccept()) {
            // The answering device may have left the list; the friend is still saved.
            if (deviceCell != null) deviceCell.setFriend(true);
            // The whole list is redrawn because the row's position is not looked up. The device is
            // saved whether or not it still has a row.
            adapter.notifyDataSetChanged();

            friendManager.saveFriend(newDevice);
            MyToast.show(getString(R.string.format_add_new_friend, newName));
        } else {
            MyToast.show(getString(R.string.format_friend_request_deny, newName));
        }
    }
}
