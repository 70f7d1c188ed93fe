package com.ralretra.dualmessengerlite.LanChat.network.udp;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.LanChat.data.FriendManager;
import com.ralretra.dualmessengerlite.LanChat.data.FriendRequestManager;
import com.ralretra.dualmessengerlite.LanChat.data.OnlineStateManager;
import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;
import com.ralretra.dualmessengerlite.LanChat.events.DeviceEvent;
import com.ralretra.dualmessengerlite.LanChat.events.FriendRequestEvent;
import com.ralretra.dualmessengerlite.LanChat.utils.IpHelper;
import com.ralretra.dualmessengerlite.LanChat.utils.NotificationHelper;
import com.ralretra.dualmessengerlite.LanChat.utils.PreferencesHelper;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UDP presence and friend packets on {@link #PORT}. A packet is the JSON of {@link Packet}: its
 * type, the sender's user name and, in an "answer", whether the sender counts the receiver as a
 * friend. The sender's address is the datagram's. Sending runs on a background thread; start()
 * and stop() open and close the receiving side, which posts events from its own thread.
 */
public class UdpClient {

    public static final int PORT = 30000;
    /**
     * Sent in reply to "online", "change" and "ask friend"; never answered.
     */
    public static final String ANSWER = "answer";
    public static final String OFFLINE = "offline";

    private static final String TAG = "UdpClient";
    private static final UdpClient client = new UdpClient();

    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "udp-send");
        thread.setDaemon(true);
        return thread;
    });
    private DatagramSocket socket;

    static class Packet {
        String type;
        String name;
        boolean friend;

        Packet(String type, String name, boolean friend) {
            this.type = type;
            this.name = name;
            this.friend = friend;
        }
    }

    public static UdpClient getClient() {
        return client;
    }

    public void sendPacket(String ip, String type) {
        send(ip, type, false);
    }

    public void sendBroadcast(String type) {
        send(IpHelper.getBroadcastAddress(), type, false);
    }

    private void send(final String ip, String type, boolean friend) {
        // The name is read now, so a packet sent just before log out still carries it.
        final byte[] data = gson.toJson(new Packet(type, PreferencesHelper.getUserName(), friend))
                .getBytes(StandardCharsets.UTF_8);
        executor.execute(() -> {
            try (DatagramSocket sendSocket = new DatagramSocket()) {
                sendSocket.setBroadcast(true);
                sendSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), PORT));
            } catch (IOException e) {
                Log.e(TAG, "send to " + ip, e);
            }
        });
    }

    /**
     * Starts the receiving side; does nothing while it runs.
     */
    public synchronized void start() {
        if (socket != null)
            return;
        try {
            final DatagramSocket receiveSocket = new DatagramSocket(null);
            receiveSocket.setReuseAddress(true);
            receiveSocket.bind(new InetSocketAddress(PORT));
            socket = receiveSocket;
            Thread thread = new Thread(() -> receive(receiveSocket), "udp-receive");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            Log.e(TAG, "start", e);
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void receive(DatagramSocket receiveSocket) {
        byte[] buffer = new byte[4096];
        while (!receiveSocket.isClosed()) {
            try {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                receiveSocket.receive(datagram);
                Packet packet = gson.fromJson(new String(datagram.getData(), 0, datagram.getLength(),
                        StandardCharsets.UTF_8), Packet.class);
                if (packet != null && packet.type != null && packet.name != null)
                    handle(packet, datagram.getAddress().getHostAddress());
            } catch (IOException | JsonParseException e) {
                if (!receiveSocket.isClosed())
                    Log.e(TAG, "receive", e);
            } catch (RuntimeException e) {
                Log.e(TAG, "handle", e);
            }
        }
    }

    private void handle(Packet packet, String ip) {
        EventBus eventBus = EventBus.getDefault();
        FriendManager friendManager = FriendManager.getInstance();
        Device device = new Device(packet.name, ip);
        boolean friend = friendManager.isFriend(ip);
        device.setFriend(friend);
        switch (packet.type) {
            case "online":
            case "change":
            case "ask friend":
                online(device, friend);
                send(ip, ANSWER, friend);
                break;
            case ANSWER:
                device.setFriend(packet.friend);
                online(device, packet.friend);
                break;
            case OFFLINE:
                OnlineStateManager.getInstance().putState(ip, false);
                eventBus.post(new DeviceEvent(device, false, friend));
                break;
            case "request friend":
                FriendRequestManager.getInstance().saveRequest(device);
                eventBus.post(new FriendRequestEvent(device, false, true));
                NotificationHelper.get().notify(App.getContext().getString(R.string.lanchat_friend_request_title),
                        App.getContext().getString(R.string.lanchat_friend_request_text, packet.name, ip));
                break;
            case "accept friend":
                device.setFriend(true);
                friendManager.saveFriend(device);
                eventBus.post(new FriendRequestEvent(device, true, false));
                break;
            case "deny friend":
                eventBus.post(new FriendRequestEvent(device, false, false));
                break;
            case "not friend":
                friendManager.deleteFriend(ip);
                device.setFriend(false);
                eventBus.post(new DeviceEvent(device, true, false));
                break;
            default:
                Log.w(TAG, "unknown packet " + packet.type);
        }
    }

    private void online(Device device, boolean friend) {
        // A friend that comes back under a new name is stored under that name.
        if (FriendManager.getInstance().isUserNameChange(device))
            FriendManager.getInstance().saveFriend(device);
        OnlineStateManager.getInstance().putState(device.getIpAddress(), true);
        EventBus.getDefault().post(new DeviceEvent(device, true, friend));
    }
}
