/*
 * Checks the LanChat rules the screen tests rest on, mostly below the UI. Covered: UDP packets
 * from a fake peer with the events, stored state and replies they produce; MessageManager's
 * per-address store; DateUtils.passTime; FileClient to FileServer transfer over loopback; and the
 * refusal and error paths of a chat with the own device. Posted events gather in the shared events
 * list. awaitEvent takes the first match and then clears that list, so each step sees only events
 * posted after the previous one. openOwnChat and pick give the chat tests a ready screen and a
 * file chosen through the picker result.
 */
package com.ralretra.dualmessengerlite.LanChat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.LanChat.activity.MainActivity;
import com.ralretra.dualmessengerlite.LanChat.callback.OnSendListener;
import com.ralretra.dualmessengerlite.LanChat.data.*;
import com.ralretra.dualmessengerlite.LanChat.data.beans.*;
import com.ralretra.dualmessengerlite.LanChat.events.*;
import com.ralretra.dualmessengerlite.LanChat.fragments.ChatFragment;
import com.ralretra.dualmessengerlite.LanChat.fragments.EditFragment;
import com.ralretra.dualmessengerlite.LanChat.fragments.FriendFragment;
import com.ralretra.dualmessengerlite.LanChat.network.tcp.FileClient;
import com.ralretra.dualmessengerlite.LanChat.network.tcp.FileServer;
import com.ralretra.dualmessengerlite.LanChat.network.tcp.TcpServer;
import com.ralretra.dualmessengerlite.LanChat.network.udp.UdpClient;
import com.ralretra.dualmessengerlite.LanChat.utils.DateUtils;
import com.ralretra.dualmessengerlite.LanChat.utils.PreferencesHelper;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The LanChat rules the jobs rest on: packet handling, message store, dates, file transfer, refusals and errors. */
public class LanChatRulesTest extends LanChatTestBase {

    /**
     * Every check rescans all collected events of the type, but only the first match is kept, so a
     * later match cannot replace it. Clearing afterwards drops events of every type, so steps must
     * wait in the order their packets were sent.
     */
    private <T> T awaitEvent(Class<T> type, Predicate<T> match) throws InterruptedException {
        AtomicReference<T> found = new AtomicReference<>();
        await(type.getSimpleName(), () -> {
            for (T event : events(type)) {
                if (found.get() == null && match.test(event))
                    found.set(event);
            }
            return found.get() != null;
        });
        events.clear();
        return found.get();
    }

    /** Each UDP packet type: the events posted, the data stored and the answers sent; bad packets are skipped. */
    @Test
    public void packetsAreHandledByType() throws Exception {
        // The name is set and the UDP client started directly, with no activity, so only packet
        // handling is exercised.
        PreferencesHelper.setUserName("Me");
        UdpClient.getClient().start();
        Peer carol = peer("127.0.0.2", "Carol");
        FriendManager friends = FriendManager.getInstance();

        // Unparseable text and an online packet without a name must be skipped without crashing.
        // Since awaitEvent keeps the first match, the event it returns has to be the named one
        // from the well-formed packet.
        carol.sendJson("not json");
        carol.sendJson("{\"type\":\"online\"}");
        carol.send("online");
        DeviceEvent online = awaitEvent(DeviceEvent.class, e -> e.isOnline() && !e.isFriend());
        assertEquals("Carol", online.getUserName());
        assertTrue(OnlineStateManager.getInstance().getState(carol.ip));
        // The answer carries the own name and friend false, because Carol is not yet a friend.
        JsonObject answer = carol.expect("answer");
        assertEquals("Me", answer.get("name").getAsString());
        assertFalse(answer.get("friend").getAsBoolean());

        // A request is stored with the sender's name and counts as pending.
        carol.send("request friend");
        assertTrue(awaitEvent(FriendRequestEvent.class, e -> true).isRequest());
        assertEquals("Carol", FriendRequestManager.getInstance().getRequestList().get(0).getDevice().getUserName());
        assertEquals(1, FriendRequestManager.getInstance().getPendingRequestCount());

        // Accepting makes her a friend, so a later "ask friend" is answered with friend true.
        carol.send("accept friend");
        assertTrue(awaitEvent(FriendRequestEvent.class, e -> true).isAccept());
        assertTrue(friends.isFriend(carol.ip));

        carol.send("ask friend");
        assertTrue(carol.expect("answer").get("friend").getAsBoolean());
        // A "change" packet from a friend renames her stored entry.
        carol.sendJson("{\"type\":\"change\",\"name\":\"Carla\"}");
        awaitEvent(DeviceEvent.class, e -> e.getUserName().equals("Carla") && e.isFriend());
        assertEquals("Carla", friends.getFriendList().get(0).getUserName());

        // An answer saying friend false is reported as a non-friend DeviceEvent.
        carol.sendJson("{\"type\":\"answer\",\"name\":\"Carla\",\"friend\":false}");
        assertFalse(awaitEvent(DeviceEvent.class, e -> true).isFriend());

        // A deny is reported as neither an accept nor a request.
        carol.send("deny friend");
        FriendRequestEvent deny = awaitEvent(FriendRequestEvent.class, e -> true);
        assertFalse(deny.isAccept() || deny.isRequest());

        // "not friend" unfriends her but still reports her online; "offline" then marks her
        // offline in OnlineStateManager.
        carol.send("not friend");
        DeviceEvent unfriended = awaitEvent(DeviceEvent.class, e -> true);
        assertTrue(unfriended.isOnline() && !unfriended.isFriend());
        assertFalse(friends.isFriend(carol.ip));

        carol.send("offline");
        assertFalse(awaitEvent(DeviceEvent.class, e -> true).isOnline());
        assertFalse(OnlineStateManager.getInstance().getState(carol.ip));
    }

    /** Conversations, last message, pending counts, read marking and deletion in MessageManager. */
    @Test
    public void messagesKeepConversationsAndReadState() {
        MessageManager messages = MessageManager.getInstance();
        String carol = "127.0.0.2", dave = "127.0.0.3";
        // Conversations are keyed by the other side's address. Carol's two texts and the reply to
        // her all land in her list, while OWN to OWN forms a separate one. Her pending count is 2
        // because only her two PENDING texts count, not the READ reply.
        messages.saveMessage(new MessageBean(carol, OWN, "a", "2024-01-01 10:00:00", MessageBean.STATE_PENDING, MessageBean.TYPE_TEXT));
        messages.saveMessage(new MessageBean(OWN, carol, "b", "2024-01-01 10:00:01", MessageBean.STATE_READ, MessageBean.TYPE_TEXT));
        messages.saveMessage(new MessageBean(carol, OWN, "c", "2024-01-01 10:00:02", MessageBean.STATE_PENDING, MessageBean.TYPE_TEXT));
        messages.saveMessage(new MessageBean(dave, OWN, "d", "2024-01-01 10:00:03", MessageBean.STATE_PENDING, MessageBean.TYPE_TEXT));
        messages.saveMessage(new MessageBean(OWN, OWN, "self", "2024-01-01 10:00:04", MessageBean.STATE_READ, MessageBean.TYPE_TEXT));

        assertEquals(Arrays.asList("a", "b", "c"), texts(messages.getMessageList(carol)));
        assertEquals(Arrays.asList("self"), texts(messages.getMessageList(OWN)));
        assertEquals("c", messages.getLastMessage(carol).getMessage());
        // An address with no messages gives a null last message.
        assertNull(messages.getLastMessage("127.0.0.9"));
        assertEquals(2, messages.getPendingMessageCount(carol));

        // Read marking and deletion touch one address only: Dave keeps 1 pending and his text, and
        // the self conversation survives until deleteAll.
        messages.setAllRead(carol);
        assertEquals(0, messages.getPendingMessageCount(carol));
        assertEquals(1, messages.getPendingMessageCount(dave));
        messages.deleteAllMessage(carol);
        assertTrue(messages.getMessageList(carol).isEmpty());
        assertEquals(Arrays.asList("d"), texts(messages.getMessageList(dave)));
        assertEquals(Arrays.asList("self"), texts(messages.getMessageList(OWN)));
        messages.deleteAll();
        assertTrue(messages.getMessageList(dave).isEmpty() && messages.getMessageList(OWN).isEmpty());
    }

    /**
     * Maps beans to their message text in list order, so assertions compare order as well as
     * content.
     */
    private static List<String> texts(List<MessageBean> beans) {
        List<String> texts = new ArrayList<>();
        for (MessageBean bean : beans)
            texts.add(bean.getMessage());
        return texts;
    }

    /** passTime gives the milliseconds between two dates, negative when out of order, -1 when unreadable. */
    @Test
    public void passTimeMeasuresDates() {
        // The result is the first date minus the second in milliseconds: one minute later gives
        // 60000, and 45 seconds earlier gives -45000.
        assertEquals(60_000, DateUtils.passTime("2024-01-01 10:01:00", "2024-01-01 10:00:00"));
        assertEquals(-45_000, DateUtils.passTime("2024-01-01 10:00:00", "2024-01-01 10:00:45"));
        // An unparseable date or a null argument gives -1.
        assertEquals(-1, DateUtils.passTime("yesterday", "2024-01-01 10:00:00"));
        assertEquals(-1, DateUtils.passTime(DateUtils.getDate(), null));
    }

    /** A file over loopback arrives whole under filesDir/lanchat, a same-named one beside it, a cut one marked failed. */
    @Test
    public void filesTravelOverLoopback() throws Exception {
        // Only the file server is started, so the transfer runs without any activity.
        FileServer.getInstance().start();
        File file = new File(App.getContext().getCacheDir(), "data.bin");
        byte[] bytes = new byte[50_000];
        // Each byte is its index cast to byte, so a shifted or reordered chunk shows up in the
        // content comparison.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) i;
        Files.write(file.toPath(), bytes);
        File dir = new File(App.getContext().getFilesDir(), "lanchat");
        // The same file is sent twice: each round must call onSend once and add one file under
        // lanchat, so the second copy lands beside the first.
        for (int round = 1; round <= 2; round++) {
            List<String> outcome = new ArrayList<>();
            FileClient.getInstance().sendFileInfo(OWN, file, listener(outcome));
            await("file sent", () -> !outcome.isEmpty());
            assertEquals(Arrays.asList("sent"), outcome);
            assertEquals(round, dir.list().length);
        }
        for (File received : dir.listFiles())
            assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));
        // Sending to itself stores a sent and a received message per round, so 2 rounds give 4.
        // Each is a file message whose text is a FileBean id in the success state.
        for (MessageBean message : MessageManager.getInstance().getMessageList(OWN)) {
            assertEquals(MessageBean.TYPE_FILE, message.getType());
            assertEquals(FileBean.STATE_SUCCESS, FileManager.getInstance().getFileBean(Long.parseLong(message.getMessage())).getState());
        }
        assertEquals(4, MessageManager.getInstance().getMessageList(OWN).size());

        events.clear();
        Peer carol = peer("127.0.0.2", "Carol");
        // Carol announces 100 bytes but sends only 10. The receiver reports progress -1, marks the
        // FileBean failed and counts the message as pending.
        carol.sendFile("cut.bin", new byte[10], 100);
        awaitEvent(FileProgressEvent.class, e -> e.getProgress() == -1);
        MessageBean cut = MessageManager.getInstance().getLastMessage(carol.ip);
        assertEquals(FileBean.STATE_FAILED, FileManager.getInstance().getFileBean(Long.parseLong(cut.getMessage())).getState());
        assertEquals(1, MessageManager.getInstance().getPendingMessageCount(carol.ip));
    }

    /**
     * Records each callback as a string, so the list shows which callbacks came and how many.
     */
    private static OnSendListener listener(List<String> outcome) {
        return new OnSendListener() {
            @Override
            public void onSend() {
                outcome.add("sent");
            }

            @Override
            public void onError() {
                outcome.add("error");
            }
        };
    }

    /**
     * Saves the own device as a friend, opens the chat by posting its event directly, and returns
     * once the header shows online.
     */
    private ChatFragment openOwnChat() throws Exception {
        FriendManager.getInstance().saveFriend(new Device("Me", OWN));
        open("Me");
        EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_CHAT, new Device("Me", OWN)));
        idle();
        ChatFragment chat = (ChatFragment) top();
        TextView state = chat.getView().findViewById(R.id.state);
        await("own device online", () -> state.getText().toString().equals(str(R.string.online_state)));
        return chat;
    }

    /**
     * The picker result is delivered while paused and the activity then resumes, as when returning
     * from a real picker.
     */
    private void pick(ChatFragment chat, File file) {
        MainActivity activity = controller.get();
        chat.getView().findViewById(R.id.select_file_ib).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        controller.pause();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        controller.resume();
    }

    /** An empty message, an empty or missing file, and an emptied user name are refused. */
    @Test
    public void emptyInputsAreRefused() throws Exception {
        // Sending with an empty input only shows a toast.
        ChatFragment chat = openOwnChat();
        chat.getView().findViewById(R.id.send_button).performClick();
        assertEquals(str(R.string.toast_message_is_empty), ShadowToast.getTextOfLatestToast());

        // An empty file and a missing file get different toasts, and neither stores a message.
        File empty = new File(App.getContext().getCacheDir(), "empty.txt");
        assertTrue(empty.createNewFile());
        pick(chat, empty);
        assertEquals(str(R.string.toast_cannot_send_empty_file), ShadowToast.getTextOfLatestToast());
        pick(chat, new File(App.getContext().getCacheDir(), "missing.txt"));
        assertEquals(str(R.string.toast_cannot_send_this_file), ShadowToast.getTextOfLatestToast());
        assertTrue(MessageManager.getInstance().getMessageList(OWN).isEmpty());

        EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_EDIT));
        idle();
        EditFragment edit = (EditFragment) top();
        ((EditText) edit.getView().findViewById(R.id.edit_user_name)).setText("");
        edit.getView().findViewById(R.id.confirm_button).performClick();
        assertEquals("Me", PreferencesHelper.getUserName());
        assertTrue(top() instanceof EditFragment);
    }

    /** Answers, messages and file progress from peers a screen does not list are skipped there (a throwing subscriber fails the test). */
    @Test
    public void eventsFromPeersNotListedAreSkipped() throws Exception {
        // Dave is not a friend, so his text, his file sent while Carol's chat is open and his
        // accept while the device list is shown all come from a peer the current screen does not
        // list. The accept must still show its toast.
        Peer carol = peer("127.0.0.2", "Carol");
        Peer dave = peer("127.0.0.3", "Dave");
        FriendManager.getInstance().saveFriend(new Device("Carol", carol.ip));
        open("Bob");
        assertTrue(dave.sendText("hi"));
        idle();
        RecyclerView friends = page(FriendFragment.class).getView().findViewById(R.id.friend_list);
        row(friends, 1).performClick();
        idle();
        assertTrue(dave.sendFile("other.txt", new byte[]{1, 2}, 2));
        idle();
        controller.get().onBackPressed();
        idle();
        menu(top(), R.id.on_line_list);
        dave.send("accept friend");
        await("answer shown", () -> str(R.string.format_add_new_friend, "Dave").equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Text and files to a closed port report onError: offline toast, peer shown offline, text kept, nothing stored. */
    @Test
    public void unreachablePeerReportsError() throws Exception {
        ChatFragment chat = openOwnChat();
        // The own device goes quiet first: online answers of its discovery still in flight are
        // shown before the send, so they cannot mark it online again after the failure.
        UdpClient.getClient().stop();
        Thread.sleep(200);
        idle();
        // The text and file servers are stopped so sends reach closed ports.
        TcpServer.getInstance().stop();
        FileServer.getInstance().stop();
        EditText input = chat.getView().findViewById(R.id.input_text_et);
        input.setText("anyone?");
        chat.getView().findViewById(R.id.send_button).performClick();
        // A failed text send shows the offline toast, marks the peer offline and keeps the typed
        // text in the input.
        await("offline toast", () -> ShadowToast.showedToast(str(R.string.toast_offline)));
        TextView state = chat.getView().findViewById(R.id.state);
        await("shown offline", () -> state.getText().toString().equals(str(R.string.offline_state)));
        assertEquals("anyone?", input.getText().toString());

        File file = new File(App.getContext().getCacheDir(), "a.txt");
        Files.write(file.toPath(), new byte[]{1});
        pick(chat, file);
        // A failed file send shows its own toast, and no message is stored for either attempt.
        await("file offline toast", () -> ShadowToast.showedToast(str(R.string.toast_offline_cannot_send_file)));
        assertTrue(MessageManager.getInstance().getMessageList(OWN).isEmpty());
    }
}
