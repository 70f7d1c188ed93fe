/*
 * Drives LanChat end to end under Robolectric. Each test opens the host activity and works its
 * fragments through clicks, menus and dialogs. It then checks three things: the screens, the
 * managers' stored state, and the packets that fake peers on 127.0.0.x addresses send or expect.
 * Discovery, friend requests, text and files all travel over real loopback sockets inside the test
 * JVM. Background network work is joined with await calls, each naming the condition it waits for.
 * idle lets queued main-thread work run before a view is read.
 */
package com.ralretra.dualmessengerlite.LanChat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.LanChat.activity.MainActivity;
import com.ralretra.dualmessengerlite.LanChat.data.FriendManager;
import com.ralretra.dualmessengerlite.LanChat.data.FriendRequestManager;
import com.ralretra.dualmessengerlite.LanChat.data.MessageManager;
import com.ralretra.dualmessengerlite.LanChat.data.OnlineStateManager;
import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;
import com.ralretra.dualmessengerlite.LanChat.data.beans.FriendRequestBean;
import com.ralretra.dualmessengerlite.LanChat.events.DeviceEvent;
import com.ralretra.dualmessengerlite.LanChat.events.FileProgressEvent;
import com.ralretra.dualmessengerlite.LanChat.events.FragmentEvent;
import com.ralretra.dualmessengerlite.LanChat.fragments.*;
import com.ralretra.dualmessengerlite.LanChat.utils.PreferencesHelper;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** LanChat, each screen through the host activity and its fragments, on loopback. */
public class LanChatJobsTest extends LanChatTestBase {

    /**
     * Finds the friend RecyclerView through the FriendFragment on every call rather than caching
     * it, so a test that navigates away and back reads the view that is current at that moment.
     */
    private RecyclerView friendList() {
        return page(FriendFragment.class).getView().findViewById(R.id.friend_list);
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView; callers
     * pass only label ids.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The main screen's entry, an empty name or no Wi-Fi refused, log in, log out with the network stopped. */
    @Test
    public void logInAndOut() throws Exception {
        // The app's own home activity is a different MainActivity from the LanChat one imported
        // above; clicking its lanchat entry must start the LanChat activity.
        com.ralretra.dualmessengerlite.activity.MainActivity home =
                Robolectric.buildActivity(com.ralretra.dualmessengerlite.activity.MainActivity.class).setup().get();
        home.findViewById(R.id.lanchat).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is replayed into a new controller, opening LanChat with the same extras the app passed.
        Intent entry = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), entry.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, entry).setup();

        // With no name typed, the online button only shows a toast and the login page stays on
        // top.
        View login = top().getView();
        login.findViewById(R.id.online_button).performClick();
        assertEquals(str(R.string.toast_user_name_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof LoginFragment);
        ((EditText) login.findViewById(R.id.input_user_name)).setText("Alice");
        setWifi("0.0.0.0");
        login.findViewById(R.id.online_button).performClick();
        assertEquals(str(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(PreferencesHelper.getUserName());
        // With the loopback address the login goes through to MainFragment and saves the name; the
        // device then hears its own online broadcast.
        setWifi(OWN);
        login.findViewById(R.id.online_button).performClick();
        idle();
        assertTrue(top() instanceof MainFragment);
        assertEquals("Alice", PreferencesHelper.getUserName());
        await("own online broadcast heard", () -> OnlineStateManager.getInstance().getState(OWN));

        // Logging out from the user page returns to the login page and clears the saved name.
        top().getView().findViewById(R.id.user_view).performClick();
        idle();
        page(UserFragment.class).getView().findViewById(R.id.logout_button).performClick();
        idle();
        assertTrue(top() instanceof LoginFragment);
        assertNull(PreferencesHelper.getUserName());
        // After logout no server may still accept on either port; only a refused connect counts as
        // success. A timeout throws a different exception and fails the test too, and each attempt
        // is bounded at 1000 ms.
        for (int port : new int[]{30001, 30002}) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(OWN, port), 1000);
                fail("port " + port + " still open");
            } catch (ConnectException expected) {
            }
        }
    }

    /** The device list finds the own device by broadcast, refreshes, and sends it a friend request. */
    @Test
    public void onlineDevices() throws Exception {
        // On loopback only the own device answers discovery, so the list must hold exactly OWN,
        // shown under the logged-in name.
        open("Alice");
        menu(top(), R.id.on_line_list);
        View devices = top().getView();
        RecyclerView list = devices.findViewById(R.id.device_list);
        await("own device listed", () -> texts(list, R.id.ip_address_tv).equals(Collections.singletonList(OWN)));
        assertEquals(Collections.singletonList("Alice"), texts(list, R.id.user_name_tv));

        SwipeRefreshLayout refresh = devices.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read from the layout by reflection and invoked directly, because
        // setRefreshing alone never fires it. The page must clear the spinner itself, and events
        // are cleared first so the awaited DeviceEvent can only come from this refresh.
        events.clear();
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        assertFalse(refresh.isRefreshing());
        await("refresh answered", () -> !events(DeviceEvent.class).isEmpty());

        // The row button reads "add friend" because the own device is not a friend. Confirming the
        // dialog sends the request to OWN, which stores it as a pending request from itself.
        Button add = row(list, 0).findViewById(R.id.action_button);
        assertEquals(str(R.string.add_friend), add.getText().toString());
        add.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        await("request heard", () -> FriendRequestManager.getInstance().getPendingRequestCount() == 1);
        assertEquals(OWN, FriendRequestManager.getInstance().getRequestList().get(0).getDevice().getIpAddress());
    }

    /** Requests are stored, notified, listed, accepted / denied with an answer, and deleted. */
    @Test
    public void friendRequests() throws Exception {
        // Two peers ask before the screen is read, so the app must store both requests and post
        // two notifications.
        Peer carol = peer("127.0.0.2", "Carol");
        Peer dave = peer("127.0.0.3", "Dave");
        open("Bob");
        carol.send("request friend");
        dave.send("request friend");
        NotificationManager notifications = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        await("requests stored and notified", () -> FriendRequestManager.getInstance().getPendingRequestCount() == 2
                && shadowOf(notifications).getAllNotifications().size() == 2);
        // Row 0 of the friend list is the request entry rather than a friend, and its badge shows
        // the pending count, here 2.
        RecyclerView friends = friendList();
        await("count shown", () -> texts(friends, R.id.pending_request_count).get(0).equals("2"));

        // Opening the request page cancels every request notification.
        row(friends, 0).performClick();
        idle();
        FriendRequestFragment requests = (FriendRequestFragment) top();
        // Requests are listed newest first: Dave asked second, so he is row 0 and Carol is row 1.
        RecyclerView list = requests.getView().findViewById(R.id.request_list);
        assertEquals(Arrays.asList(str(R.string.format_friend_receive, "Dave"), str(R.string.format_friend_receive, "Carol")),
                texts(list, R.id.info_text));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // Accepting sends "accept friend" carrying the own name; denying sends "deny friend". Only
        // the accepted peer becomes a friend, and each row's buttons give way to a result text.
        row(list, 1).findViewById(R.id.accept_button).performClick();
        assertEquals("Bob", carol.expect("accept friend").get("name").getAsString());
        row(list, 0).findViewById(R.id.deny_button).performClick();
        dave.expect("deny friend");
        assertTrue(FriendManager.getInstance().isFriend(carol.ip));
        assertFalse(FriendManager.getInstance().isFriend(dave.ip));
        assertEquals(Arrays.asList(str(R.string.format_friend_result, str(R.string.deny), "Dave"),
                str(R.string.format_friend_result, str(R.string.accept), "Carol")), texts(list, R.id.result_text));
        // The answer is kept on the stored request as well, not just on screen.
        assertEquals(FriendRequestBean.RESULT_DENY, FriendRequestManager.getInstance().getRequestList().get(0).getResult());

        // A third request makes the pending count 1 again, since answered requests no longer
        // count. Pausing and resuming then reloads the list with Erin in row 0.
        peer("127.0.0.4", "Erin").send("request friend");
        await("third request", () -> FriendRequestManager.getInstance().getPendingRequestCount() == 1);
        controller.pause().resume();
        idle();
        // One holder is bound to an answered row and then to the pending row 0. This checks that
        // binding resets visibility left from the previous row: accept shows again and the result
        // text hides.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter) list.getAdapter();
        RecyclerView.ViewHolder reused = rows.createViewHolder(list, rows.getItemViewType(1));
        rows.bindViewHolder(reused, 1);
        rows.bindViewHolder(reused, 0);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.accept_button).getVisibility());
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.result_text).getVisibility());

        // This confirmation is the support library AlertDialog, which ShadowAlertDialog does not
        // track, so it is fetched as the latest Dialog and cast.
        menu(requests, R.id.delete_all);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(FriendRequestManager.getInstance().getRequestList().isEmpty());
    }

    /** A friend's online state, last message and unread count; the network-error snackbar. */
    @Test
    public void friends() throws Exception {
        // Carol is a friend before the app opens, so opening it sends her "ask friend" to learn
        // her state.
        Peer carol = peer("127.0.0.2", "Carol");
        FriendManager.getInstance().saveFriend(new Device("Carol", carol.ip));
        open("Bob");
        carol.expect("ask friend");
        RecyclerView list = friendList();
        // Row 0 is the request entry with an empty name; Carol in row 1 starts out offline.
        assertEquals(Arrays.asList("", "Carol"), texts(list, R.id.user_name_tv));
        assertEquals(str(R.string.offline_state), texts(list, R.id.online_state).get(1));

        // Her online packet is answered with friend true, and her online label turns empty.
        carol.send("online");
        assertTrue(carol.expect("answer").get("friend").getAsBoolean());
        await("online shown", () -> texts(list, R.id.online_state).get(1).isEmpty());
        // One unread text sets her last message and a pending count of 1.
        assertTrue(carol.sendText("hi there"));
        await("message shown", () -> texts(list, R.id.last_message_tv).get(1).equals("hi there"));
        assertEquals("1", texts(list, R.id.pending_message_count).get(1));
        // Going to the device list and back rebuilds the friend list, so it is read again and must
        // still show the last message and count.
        menu(top(), R.id.on_line_list);
        controller.get().onBackPressed();
        idle();
        assertEquals(Arrays.asList("", "hi there"), texts(friendList(), R.id.last_message_tv));
        assertEquals("1", texts(friendList(), R.id.pending_message_count).get(1));

        // Losing Wi-Fi while the friend list is shown raises the network-error snackbar on that
        // page.
        setWifi("0.0.0.0");
        idle();
        TextView snackbar = page(FriendFragment.class).getView().findViewById(R.id.snackbar_text);
        assertEquals(str(R.string.network_error), snackbar.getText().toString());
        assertTrue(snackbar.isShown());
    }

    /** Text to and from the own device with history and read state, a file with progress, a received image. */
    @Test
    public void chat() throws Exception {
        // The own device is saved as a friend so the chat sends to itself. Row 2 opens the own
        // chat and row 1 opens Carol's, as the later clicks rely on.
        Peer carol = peer("127.0.0.2", "Carol");
        FriendManager.getInstance().saveFriend(new Device("Me", OWN));
        FriendManager.getInstance().saveFriend(new Device("Carol", carol.ip));
        MainActivity activity = open("Me");
        row(friendList(), 2).performClick();
        idle();
        View chat = top().getView();
        RecyclerView messages = chat.findViewById(R.id.message_list);
        // Sending waits until the chat header shows the own device online.
        await("peer online", () -> text(chat, R.id.state).equals(str(R.string.online_state)));

        EditText input = chat.findViewById(R.id.input_text_et);
        input.setText("hello");
        // Sending to itself shows both the sent and the received copy and clears the input. Both
        // copies are stored, and none stays pending while the chat is open.
        chat.findViewById(R.id.send_button).performClick();
        await("sent and received", () -> texts(messages, R.id.message_text).equals(Arrays.asList("hello", "hello")));
        assertEquals("", input.getText().toString());
        assertEquals(2, MessageManager.getInstance().getMessageList(OWN).size());
        assertEquals(0, MessageManager.getInstance().getPendingMessageCount(OWN));

        // A 100000-byte file is large enough to report at least one progress step between 0 and
        // 100.
        File file = new File(App.getContext().getCacheDir(), "notes.txt");
        byte[] bytes = new byte[100_000];
        Arrays.fill(bytes, (byte) 'x');
        Files.write(file.toPath(), bytes);
        chat.findViewById(R.id.select_file_ib).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker result is delivered while the activity is paused and it then resumes, as when
        // returning from a real picker.
        controller.pause();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        controller.resume();
        // Two events reach 100, one for the sending side and one for the receiving side; the
        // received copy under filesDir/lanchat must match byte for byte.
        await("file sent", () -> events(FileProgressEvent.class).stream().filter(e -> e.getProgress() == 100).count() == 2);
        assertTrue(events(FileProgressEvent.class).stream().anyMatch(e -> e.getProgress() > 0 && e.getProgress() < 100));
        assertArrayEquals(bytes, Files.readAllBytes(new File(App.getContext().getFilesDir(), "lanchat/notes.txt").toPath()));
        // The two text rows have empty file names and the two file rows name notes.txt; row 3
        // shows the success state.
        assertEquals(Arrays.asList("", "", "notes.txt", "notes.txt"), texts(messages, R.id.message_file_name));
        assertEquals(str(R.string.lanchat_file_success), texts(messages, R.id.message_file_state).get(3));

        activity.onBackPressed();
        idle();
        // A 4x4 PNG from Carol arrives while her chat is closed; opening it lists pic.png, and
        // clicking the file opens ImageFragment with the stored name and path.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertTrue(carol.sendFile("pic.png", png.toByteArray(), png.size()));
        row(friendList(), 1).performClick();
        idle();
        RecyclerView carolMessages = top().getView().findViewById(R.id.message_list);
        assertEquals(Collections.singletonList("pic.png"), texts(carolMessages, R.id.message_file_name));
        row(carolMessages, 0).findViewById(R.id.message_file).performClick();
        idle();
        View image = ((ImageFragment) top()).getView();
        assertEquals("pic.png", text(image, R.id.file_name));
        assertEquals(new File(App.getContext().getFilesDir(), "lanchat/pic.png").getPath(), text(image, R.id.file_path));
    }

    /** A message acknowledged after the user left the chat is still kept in its history. */
    @Test
    public void messageAnsweredAfterLeavingTheChat() throws Exception {
        Peer carol = peer("127.0.0.2", "Carol");
        FriendManager.getInstance().saveFriend(new Device("Carol", carol.ip));
        // The test holds port 30001 on Carol's address itself, so the app's text send connects
        // here and the reply can be held back. The 5000 ms timeout makes accept fail instead of
        // hanging.
        try (ServerSocket server = new ServerSocket(30001, 1, InetAddress.getByName(carol.ip))) {
            server.setSoTimeout(5000);
            MainActivity activity = open("Bob");
            row(friendList(), 1).performClick();
            idle();
            View chat = top().getView();
            ((EditText) chat.findViewById(R.id.input_text_et)).setText("see you");
            chat.findViewById(R.id.send_button).performClick();
            try (Socket tcp = server.accept()) {
                // The message is read as an int length followed by that many bytes. The chat is
                // then left before the one-byte reply, so the acknowledgement must be stored
                // without the chat screen.
                DataInputStream in = new DataInputStream(tcp.getInputStream());
                in.readFully(new byte[in.readInt()]);
                activity.onBackPressed();
                idle();
                tcp.getOutputStream().write(1);
                await("message kept", () -> MessageManager.getInstance().getMessageList(carol.ip).size() == 1);
            }
        }
        assertEquals("see you", MessageManager.getInstance().getMessageList(carol.ip).get(0).getMessage());
    }

    /** A friend's info deletes that history and unfriends ("not friend"); the own info hides both. */
    @Test
    public void contactInfo() throws Exception {
        Peer carol = peer("127.0.0.2", "Carol");
        FriendManager.getInstance().saveFriend(new Device("Carol", carol.ip));
        open("Bob");
        // Carol's text gives her conversation a history to delete.
        assertTrue(carol.sendText("old news"));
        row(friendList(), 1).performClick();
        idle();
        menu(top(), R.id.user_info);
        View info = ((InfoFragment) top()).getView();
        assertEquals("Carol", text(info, R.id.user_name_tv));
        assertEquals(carol.ip, text(info, R.id.ip_address_tv));

        // Deleting history confirms with a toast naming her and empties her stored list.
        info.findViewById(R.id.delete_history).performClick();
        assertEquals(str(R.string.format_delete_history, "Carol"), ShadowToast.getTextOfLatestToast());
        assertTrue(MessageManager.getInstance().getMessageList(carol.ip).isEmpty());
        // Confirming unfriend removes her locally and sends "not friend", and the app returns to
        // MainFragment.
        info.findViewById(R.id.un_friend_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(FriendManager.getInstance().isFriend(carol.ip));
        carol.expect("not friend");
        assertTrue(top() instanceof MainFragment);

        // The info page for the own device is opened by posting its event directly; delete and
        // unfriend are hidden as INVISIBLE there.
        EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_INFO, new Device("Bob", OWN)));
        idle();
        View own = top().getView();
        assertEquals(View.INVISIBLE, own.findViewById(R.id.delete_history).getVisibility());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.un_friend_button).getVisibility());
    }

    /** The user page shows name and IP, deletes all history, and edits the name with a "change" broadcast. */
    @Test
    public void userPage() throws Exception {
        Peer carol = peer("127.0.0.2", "Carol");
        FriendManager.getInstance().saveFriend(new Device("Carol", carol.ip));
        // The own device is also a friend, named Ann, so a rename can be seen in the friend list.
        FriendManager.getInstance().saveFriend(new Device("Ann", OWN));
        open("Ann");
        assertTrue(carol.sendText("hey"));
        RecyclerView friends = friendList();
        await("last message", () -> texts(friends, R.id.last_message_tv).contains("hey"));

        top().getView().findViewById(R.id.user_view).performClick();
        idle();
        View user = page(UserFragment.class).getView();
        assertEquals("Ann", text(user, R.id.user_name_tv));
        assertEquals(OWN, text(user, R.id.ip_address_tv));
        // Deleting all history from the user page removes Carol's last message from the friend
        // list as well.
        user.findViewById(R.id.delete_history).performClick();
        idle();
        assertEquals(str(R.string.delete_all_history_success), ShadowToast.getTextOfLatestToast());
        assertFalse(texts(friends, R.id.last_message_tv).contains("hey"));

        // Confirming the edit saves the name and broadcasts "change". The own device hears the
        // broadcast and renames its friend entry for OWN, and the user page shows the new name.
        user.findViewById(R.id.edit_button).performClick();
        idle();
        View edit = ((EditFragment) top()).getView();
        ((EditText) edit.findViewById(R.id.edit_user_name)).setText("Zed");
        edit.findViewById(R.id.confirm_button).performClick();
        idle();
        assertEquals("Zed", PreferencesHelper.getUserName());
        await("own change heard", () -> FriendManager.getInstance().getFriendList().stream()
                .anyMatch(d -> d.getIpAddress().equals(OWN) && d.getUserName().equals("Zed")));
        assertEquals("Zed", text(page(UserFragment.class).getView(), R.id.user_name_tv));
    }
}
