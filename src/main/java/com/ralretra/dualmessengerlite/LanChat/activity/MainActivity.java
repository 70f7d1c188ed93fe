/*
 * Switches the LanChat screens and runs the LAN network for as long as a user name is stored.
 * onCreate picks the root screen from PreferencesHelper.getUserName. When a name exists, it starts
 * the UDP client, TCP server and file server and announces "online"; onDestroy stops them again.
 * EventBus delivers two kinds of event: FragmentEvents push a screen on the back stack, and
 * LogStateEvents store or clear the name, start or stop the network and reset the root screen.
 * Events arrive only between the register call in onCreate and the unregister in onDestroy.
 */
package com.ralretra.dualmessengerlite.LanChat.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.ralretra.dualmessengerlite.LanChat.braodcastreceiver.NetworkStateReceiver;
import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;
import com.ralretra.dualmessengerlite.LanChat.events.FragmentEvent;
import com.ralretra.dualmessengerlite.LanChat.events.LogStateEvent;
import com.ralretra.dualmessengerlite.LanChat.fragments.ChatFragment;
import com.ralretra.dualmessengerlite.LanChat.fragments.DeviceListFragment;
import com.ralretra.dualmessengerlite.LanChat.fragments.EditFragment;
import com.ralretra.dualmessengerlite.LanChat.fragments.FriendRequestFragment;
import com.ralretra.dualmessengerlite.LanChat.fragments.ImageFragment;
import com.ralretra.dualmessengerlite.LanChat.fragments.InfoFragment;
import com.ralretra.dualmessengerlite.LanChat.fragments.LoginFragment;
import com.ralretra.dualmessengerlite.LanChat.fragments.MainFragment;
import com.ralretra.dualmessengerlite.LanChat.network.tcp.FileServer;
import com.ralretra.dualmessengerlite.LanChat.network.tcp.TcpServer;
import com.ralretra.dualmessengerlite.LanChat.network.udp.UdpClient;
import com.ralretra.dualmessengerlite.LanChat.utils.PreferencesHelper;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the LanChat fragments: the log-in screen, or the main screen while a user name is stored,
 * and the screens that FragmentEvents open on the back stack. The network runs while logged in.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept so that onDestroy can unregister the same instance it registered.
     */
    private NetworkStateReceiver networkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_chat);
        EventBus.getDefault().register(this);

        networkStateReceiver = new NetworkStateReceiver();
        // CONNECTIVITY_ACTION broadcasts reach it between onCreate and onDestroy.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // A stored name means logged in; null means the log-in screen and no network.
        boolean login = PreferencesHelper.getUserName() != null;
        if (login) {
            startNetwork();
            UdpClient.getClient().sendBroadcast("online");
        }
        // After a recreation the fragment manager restores the shown fragments and back stack
        // itself, so a root is only set on a first start.
        if (savedInstanceState == null) {
            showRoot(login ? new MainFragment() : new LoginFragment());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkStateReceiver);
        // A recreation, such as on rotation, also passes here: the network stops, and onCreate
        // starts it again while a name is stored.
        stopNetwork();
    }

    private void startNetwork() {
        UdpClient.getClient().start();
        TcpServer.getInstance().start();
        FileServer.getInstance().start();
    }

    private void stopNetwork() {
        UdpClient.getClient().stop();
        TcpServer.getInstance().stop();
        FileServer.getInstance().stop();
    }

    /**
     * Replaces everything shown with the fragment, leaving an empty back stack.
     */
    private void showRoot(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With a null name and POP_BACK_STACK_INCLUSIVE every entry is popped, so the new root
        // cannot be left behind an older screen.
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.lanchat_container, fragment)
                .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentEvent(FragmentEvent event) {
        // Only the chat and info cases read the device; the image case reads the event's message
        // instead.
        Device device = event.getDevice();
        Fragment fragment;
        switch (event.getAction()) {
            case FragmentEvent.LOAD_FRAGMENT_CHAT:
                fragment = ChatFragment.newInstance(device.getUserName(), device.getIpAddress());
                break;
            case FragmentEvent.LOAD_FRAGMENT_DEVICE_LIST:
                fragment = new DeviceListFragment();
                break;
            case FragmentEvent.LOAD_FRAGMENT_EDIT:
                fragment = new EditFragment();
                break;
            case FragmentEvent.LOAD_FRAGMENT_FRIEND_REQUEST:
                fragment = new FriendRequestFragment();
                break;
            case FragmentEvent.LOAD_FRAGMENT_INFO:
                fragment = InfoFragment.newInstance(device.getUserName(), device.getIpAddress());
                break;
            case FragmentEvent.LOAD_FRAGMENT_IMAGE:
                fragment = ImageFragment.newInstance(event.getMessage());
                break;
            // Unknown actions are ignored without a transaction.
            default:
                return;
        }
        // Adding to the back stack lets Back return to the screen that was shown before.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lanchat_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogStateEvent(LogStateEvent event) {
        if (event.isLogin()) {
            // Stored before the online broadcast, so the packet queued there carries the new name.
            PreferencesHelper.setUserName(event.getUserName());
            startNetwork();
            UdpClient.getClient().sendBroadcast("online");
            // Clearing the back stack here keeps Back from returning to the log-in screen.
            showRoot(new MainFragment());
        } else {
            // Sent before the name is cleared; the packet takes the name when it is queued.
            UdpClient.getClient().sendBroadcast(UdpClient.OFFLINE);
            stopNetwork();
            // With the name gone, the next onCreate shows the log-in screen and leaves the network
            // off.
            PreferencesHelper.setUserName(null);
            showRoot(new LoginFragment());
        }
    }
}
