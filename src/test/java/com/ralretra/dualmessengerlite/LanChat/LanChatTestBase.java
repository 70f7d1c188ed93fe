package com.ralretra.dualmessengerlite.LanChat;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.AppTestBase;
import com.ralretra.dualmessengerlite.LanChat.activity.MainActivity;
import com.ralretra.dualmessengerlite.LanChat.data.FileManager;
import com.ralretra.dualmessengerlite.LanChat.data.OnlineStateManager;
import com.ralretra.dualmessengerlite.LanChat.network.tcp.FileServer;
import com.ralretra.dualmessengerlite.LanChat.network.tcp.TcpServer;
import com.ralretra.dualmessengerlite.LanChat.network.udp.UdpClient;
import com.ralretra.dualmessengerlite.LanChat.utils.PreferencesHelper;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Resets the LanChat singletons, puts the device on a one-address Wi-Fi (127.0.0.1, so its broadcasts come back to
 * it), records the bus, and stops the network after each test; peers are other loopback addresses (127.0.0.2, ...).
 */
public abstract class LanChatTestBase extends AppTestBase {

    /**
     * The device's own address; every Peer sends its UDP datagrams and TCP connections here.
     */
    static final String OWN = "127.0.0.1";
    /**
     * record() can run on whichever thread posts an event while events() iterates on the test
     * thread, so a copy-on-write list lets both proceed without locking.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Peers made during this test, kept so teardown can close their sockets and the next test can
     * bind the same address and port.
     */
    private final List<Peer> peers = new ArrayList<>();
    /**
     * Set only by open(); it stays null when a test never opens the activity, and teardown then
     * skips the lifecycle calls.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void resetLanChat() throws Exception {
        // Nulling the static defaultInstance makes the next EventBus.getDefault() build a new bus,
        // so subscribers and sticky events from an earlier test do not leak in.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ((Map<?, ?>) field(OnlineStateManager.getInstance(), "states")).clear();
        ((Map<?, ?>) field(FileManager.getInstance(), "beans")).clear();
        setWifi(OWN);
        // Registering last means the new bus, not the old one, receives this recorder, including
        // any SubscriberExceptionEvent.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopLanChat() {
        // Walking pause, stop and destroy runs the activity's teardown before the network
        // singletons below are stopped.
        if (controller != null)
            controller.pause().stop().destroy();
        // The three network singletons are stopped so the next test can bind their ports again.
        UdpClient.getClient().stop();
        TcpServer.getInstance().stop();
        FileServer.getInstance().stop();
        for (Peer peer : peers)
            peer.socket.close();
        // Only the first failure is rethrown, with its subscriber, event and cause, so a swallowed
        // exception still fails the test.
        List<SubscriberExceptionEvent> failures = events(SubscriberExceptionEvent.class);
        if (!failures.isEmpty())
            throw new AssertionError(failures.get(0).causingSubscriber + " failed on " + failures.get(0).causingEvent,
                    failures.get(0).throwable);
    }

    /** Records every event on the bus; a subscriber that threw (EventBus only logs it) fails the test. */
    @Subscribe
    public void record(Object event) {
        events.add(event);
    }

    static void setWifi(String ip) throws Exception {
        WifiManager wifi = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // Taking the int form from the WifiInfo keeps the DHCP address identical to the connection
        // info.
        dhcp.ipAddress = info.getIpAddress();
        dhcp.netmask = -1;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The connectivity broadcast makes registered receivers read the new Wi-Fi state.
        App.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    MainActivity open(String name) {
        // The name is stored before setup(), which runs create, start and resume, so the activity
        // can read it from its first lifecycle call.
        PreferencesHelper.setUserName(name);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    Fragment top() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.lanchat_container);
    }

    /** A page of the MainFragment on top. */
    <T> T page(Class<T> type) {
        // Only the child fragments of the fragment in lanchat_container are searched; the first
        // fragment of the type wins.
        for (Fragment fragment : top().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        throw new AssertionError(type + " not shown");
    }

    static void menu(Fragment fragment, int itemId) {
        ((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Runs the work the menu action posted to the main looper.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after 5 s. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs at most 250 rounds of 20 ms, which is 5 s. Each sleep gives network threads time;
        // each idle() runs what they posted to the main looper. The assertion checks the condition
        // once more after the loop.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out: " + what, condition.getAsBoolean());
    }

    <T> List<T> events(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event))
                list.add(type.cast(event));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so a field declared in a superclass
        // raises NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    static String str(int id, Object... args) {
        return App.getContext().getString(id, args);
    }

    /** Lays the list out and returns each row's text of that id ("" where the row has none). */
    static List<String> texts(RecyclerView list, int id) {
        // Measuring and laying out first creates the child rows; only rows attached as children
        // are read.
        row(list, 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            texts.add(text == null ? "" : text.getText().toString());
        }
        return texts;
    }

    static View row(RecyclerView list, int position) {
        // The width is exactly 1080 px and the height is unspecified, so the list takes the height
        // its rows ask for and is then laid out at that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Returns null when that position has no laid-out view.
        return list.getLayoutManager().findViewByPosition(position);
    }

    Peer peer(String ip, String name) throws Exception {
        Peer peer = new Peer(ip, name);
        peers.add(peer);
        return peer;
    }

    /** Another device on loopback: UDP on its own address, TCP sent from it. */
    static class Peer {
        final String ip;
        final String name;
        final DatagramSocket socket;

        Peer(String ip, String name) throws Exception {
            this.ip = ip;
            this.name = name;
            // SO_REUSEADDR only takes effect before bind, hence the unbound constructor. It lets
            // this socket share UdpClient.PORT with other sockets on that port.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(ip, UdpClient.PORT));
            // receive() throws SocketTimeoutException after 5 s, so expect() cannot block forever.
            socket.setSoTimeout(5000);
        }

        void send(String type) throws Exception {
            sendJson("{\"type\":\"" + type + "\",\"name\":\"" + name + "\"}");
        }

        void sendJson(String json) throws Exception {
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            // The source address is the peer's own loopback ip, so the app sees the datagram as
            // coming from that device.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(OWN), UdpClient.PORT));
        }

        /** Skips the packets the app sent here until one of that type. */
        JsonObject expect(String type) throws Exception {
            JsonObject packet;
            do {
                // A fresh 4096-byte buffer each round; DatagramSocket drops whatever part of a
                // longer datagram does not fit.
                DatagramPacket datagram = new DatagramPacket(new byte[4096], 4096);
                socket.receive(datagram);
                packet = new Gson().fromJson(new String(datagram.getData(), 0, datagram.getLength(), StandardCharsets.UTF_8), JsonObject.class);
            } while (!type.equals(packet.get("type").getAsString()));
            return packet;
        }

        /** Sends text the way TcpClient does; true once the app acknowledged it. */
        boolean sendText(String text) throws Exception {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            // The frame is a 4-byte big-endian length and then the UTF-8 bytes. Only a reply byte
            // of 1 returns true; end of stream (-1) or any other byte returns false.
            try (Socket tcp = connect(30001)) {
                DataOutputStream out = new DataOutputStream(tcp.getOutputStream());
                out.writeInt(data.length);
                out.write(data);
                return tcp.getInputStream().read() == 1;
            }
        }

        /** Sends a file the way FileClient does, announcing length bytes (more than sent: a cut transfer). */
        boolean sendFile(String fileName, byte[] bytes, long length) throws Exception {
            try (Socket tcp = connect(30002)) {
                DataOutputStream out = new DataOutputStream(tcp.getOutputStream());
                // writeUTF sends a 2-byte length and modified UTF-8, then the 8-byte announced
                // length, then the bytes. shutdownOutput sends EOF, so with length 10 and 4 bytes
                // sent the server reaches end of stream after 4.
                out.writeUTF(fileName);
                out.writeLong(length);
                out.write(bytes);
                tcp.shutdownOutput();
                return tcp.getInputStream().read() == 1;
            }
        }

        private Socket connect(int port) throws Exception {
            Socket tcp = new Socket();
            // Binding to the peer's ip with an ephemeral port makes the app see the connection
            // from that address; the connect and read timeouts are 3 s and 5 s.
            tcp.bind(new InetSocketAddress(ip, 0));
            tcp.connect(new InetSocketAddress(OWN, port), 3000);
            tcp.setSoTimeout(5000);
            return tcp;
        }
    }
}
