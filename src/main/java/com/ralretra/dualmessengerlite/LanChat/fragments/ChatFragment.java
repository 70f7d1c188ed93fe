/*
 * Shows the conversation with one LAN peer, named by the user name and IP passed to newInstance.
 * onCreate reads them, onViewCreated wires the views, and each onResume rebuilds the message list
 * from MessageManager. onPause saves the scroll offset and empties the list, adapter and map
 * again. Text goes out through TcpClient and files through FileClient. Sent text is saved and
 * shown only once the send succeeds. EventBus handlers add new messages, track whether the peer is
 * online and a friend, and update file progress cells, which they find through beanHashMap.
 */
package com.ralretra.dualmessengerlite.LanChat.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.LanChat.base.BaseRvAdapter;
import com.ralretra.dualmessengerlite.LanChat.base.ToolbarFragment;
import com.ralretra.dualmessengerlite.LanChat.callback.OnSendListener;
import com.ralretra.dualmessengerlite.LanChat.cells.MessageCell;
import com.ralretra.dualmessengerlite.LanChat.data.FileManager;
import com.ralretra.dualmessengerlite.LanChat.data.FriendManager;
import com.ralretra.dualmessengerlite.LanChat.data.MessageManager;
import com.ralretra.dualmessengerlite.LanChat.data.OnlineStateManager;
import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;
import com.ralretra.dualmessengerlite.LanChat.data.beans.FileBean;
import com.ralretra.dualmessengerlite.LanChat.data.beans.MessageBean;
import com.ralretra.dualmessengerlite.LanChat.events.DeviceEvent;
import com.ralretra.dualmessengerlite.LanChat.events.FileProgressEvent;
import com.ralretra.dualmessengerlite.LanChat.events.FragmentEvent;
import com.ralretra.dualmessengerlite.LanChat.network.tcp.FileClient;
import com.ralretra.dualmessengerlite.LanChat.network.tcp.TcpClient;
import com.ralretra.dualmessengerlite.LanChat.network.udp.UdpClient;
import com.ralretra.dualmessengerlite.LanChat.utils.DateUtils;
import com.ralretra.dualmessengerlite.LanChat.utils.FileUtils;
import com.ralretra.dualmessengerlite.LanChat.utils.ImmHelper;
import com.ralretra.dualmessengerlite.LanChat.utils.IpHelper;
import com.ralretra.dualmessengerlite.LanChat.utils.MyToast;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.ads.Callback;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends ToolbarFragment {
    private static final String USER_NAME = "userName";
    private static final String IP_ADDRESS = "ipAddress";
    private static final String TAG = "ChatFragment";
    /**
     * 60000; addMessage hides the date of a message that comes less than this after the previous
     * one.
     */
    private static final int ONE_MINUTE = 1000 * 60;
    private static final int ONE_SECOND = 1000;
    /**
     * Ties the picker started by selectFile to its result in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * True after onCreate or a file pick, false after onPause. When true, onResume resets
     * lastOffset to 0 instead of restoring the saved one.
     */
    private boolean needLoadFromDatabase = false;
    /**
     * The chat's messages in adapter order. onResume replaces the list with MessageManager's list,
     * and addMessage appends to it only when changed is true. Its indexes must match the adapter's
     * cells, because updateImageSendProgress uses one to index the other.
     */
    private List<MessageBean> messageBeanList;
    private MessageManager messageManager;
    RecyclerView messageRv;
    private BaseRvAdapter<MessageCell> adapter;
    EditText inputTextEt;
    TextView stateTv;
    private Device device;
    private String userName;
    private String ipAddress;
    /**
     * Starts empty; addMessage compares each new message's date against it to decide whether to
     * show the date.
     */
    private String lastMessageDate = "";
    /**
     * Top pixel of the first visible cell, saved in onPause and passed to
     * scrollToPositionWithOffset in onResume.
     */
    private int lastOffset;
    /**
     * onResume always recomputes this value, so the position saved by onPause does not survive a
     * resume.
     */
    private int lastPosition;
    /**
     * Holds file messages keyed by the message's date, and is looked up by the FileBean's date, so
     * the two must be equal. Two file messages with the same date keep only the later one.
     */
    private HashMap<String, MessageBean> beanHashMap;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Looks the views up before initView, which uses all three.
        super.onViewCreated(view, savedInstanceState);
        inputTextEt = view.findViewById(R.id.input_text_et);
        messageRv = view.findViewById(R.id.message_list);
        stateTv = view.findViewById(R.id.state);
        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        view.findViewById(R.id.select_file_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFile();
            }
        });
        initView();
    }

    /**
     * onCreate reads these arguments back. A fragment created without them leaves userName and
     * ipAddress null.
     */
    public static ChatFragment newInstance(String userName, String ipAddress) {

        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(USER_NAME, userName);
        args.putString(IP_ADDRESS, ipAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        adapter = new BaseRvAdapter<>();
        messageRv.setLayoutManager(new LinearLayoutManager(getContext()));
        messageRv.setAdapter(adapter);
        // Touching the list hides the keyboard and clears focus. Returning false lets the list
        // still scroll.
        messageRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (messageRv != null) {
                    ImmHelper.hideSoftInput(messageRv.getWindowToken());
                    inputTextEt.clearFocus();
                }
                return false;
            }
        });
        stateTv.setVisibility(View.VISIBLE);
        // Marks the peer offline until a DeviceEvent says otherwise.
        OnlineStateManager.getInstance().putState(ipAddress, false);
        setState(false);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // The full-screen ad comes first. Only its callback opens the info screen, and
                // only for the user_info item, while every click is reported as handled.
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object data, int status) {
                        if (item.getItemId() == R.id.user_info) {
                            eventBus.post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_INFO, device));
                        }
                    }
                });

                return true;
            }
        });
        getToolbar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageRv.scrollToPosition(0);
            }
        });
        getToolbar().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A tap on the toolbar jumps to the first message, and a long press jumps to the
                // last.
                messageRv.scrollToPosition(adapter.getItemCount() - 1);
                return true;
            }
        });
        inputTextEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send key works like the send button; other actions fall through
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
    }

    private void setState(boolean online) {
        if (online) {
            stateTv.setTextColor(Color.GREEN);
            stateTv.setText(R.string.online_state);
        } else {
            stateTv.setTextColor(Color.LTGRAY);
            stateTv.setText(R.string.offline_state);
        }
    }

    /**
     * Strips leading spaces only. For example, "  hi " gives index 2 and the message "hi ". Text
     * made only of spaces keeps index at its length, so the result is empty and the empty-message
     * toast is shown.
     */
    public void sendMessage() {
        final Activity activity = getActivity();
        String text = inputTextEt.getText().toString();
        int index = text.length();
        char[] chars = text.toCharArray();
        // Skip leading spaces
        for (char c : chars) {
            if (c != ' ') {
                // Every character before c is a space, so indexOf(c) finds c's own position.
                index = text.indexOf(c);
                break;
            }
        }
        final String message = text.substring(index);
        if (!TextUtils.isEmpty(message)) {
            TcpClient.getInstance().sendMessage(ipAddress, message, new OnSendListener() {
                @Override
                public void onSend() {
                    // A successful send proves that the peer is online and still a friend.
                    eventBus.post(new DeviceEvent(device, true, true));
                    // The send callbacks leave the UI work to the main thread, through the
                    // activity the fragment had when sending, so a message sent after the user
                    // left the chat is still saved.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String date = DateUtils.getDate();
                            MessageBean bean = new MessageBean(IpHelper.getIpAddress(), ipAddress,
                                    message, date, MessageBean.STATE_READ, MessageBean.TYPE_TEXT);
                            messageManager.saveMessage(bean);
                            addMessage(bean, true);
                            inputTextEt.setText("");
                        }
                    });
                }

                @Override
                public void onError() {
                    // A failed send marks the peer offline but keeps it as a friend, so the chat
                    // stays open.
                    eventBus.post(new DeviceEvent(device, false, true));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.show(R.string.toast_offline);
                        }
                    });
                }
            });
        } else
            MyToast.show(R.string.toast_message_is_empty);
    }

    /**
     * Appends a cell for bean. changed is true for a live message and false while onResume replays
     * history, which is already in messageBeanList.
     */
    private void addMessage(MessageBean bean, boolean changed) {
        String message = bean.getMessage();
        String fromIpAddress = bean.getFromIpAddress();
        if (bean.getType() == MessageBean.TYPE_FILE) {
            // Long.parseLong throws if a file message's text is not a number.
            bean.setFileBean(FileManager.getInstance().getFileBean(Long.parseLong(message)));
            beanHashMap.put(bean.getDate(), bean);
        }
        // A message 30000 after the previous one is inside the window, so its date is hidden. A
        // gap of 60000 or a negative one keeps the date.
        long passTime = DateUtils.passTime(bean.getDate(), lastMessageDate);
        if (passTime >= 0 && passTime < ONE_MINUTE)
            bean.setShowDate(false);
        adapter.add(new MessageCell(bean));
        if (changed) {
            // A live message in the open chat counts as read straight away; it is then appended
            // and the list scrolls to it.
            messageManager.setAllRead(fromIpAddress);
            messageBeanList.add(bean);
            messageRv.scrollToPosition(adapter.getItemCount() - 1);
        }
        // Updated last, so the next call compares against this message.
        lastMessageDate = bean.getDate();
    }

    @Override
    protected String getTitle() {
        return userName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_chat_fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Empties the data built in onResume. onResume has to run first, or these fields are still
        // null.
        adapter.clear();
        messageBeanList.clear();
        beanHashMap.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(MessageBean bean) {
        String fromIpAddress = bean.getFromIpAddress();
        if (fromIpAddress.equals(ipAddress) || fromIpAddress.equals(IpHelper.getIpAddress())) {
            addMessage(bean, true);
        }
    }

    public void selectFile() {
        // Opens any openable file of any MIME type; the picked file arrives in onActivityResult.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Empties the list and the adapter; onResume refills both from MessageManager.
        adapter.clear();
        messageBeanList.clear();
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String path = FileUtils.getFilePathByUri(getContext(), uri);
                    Log.d(TAG, "path: " + path);
                    File file = new File(path);
                    if (file.exists()) {
                        // A zero-length file is refused before anything is sent.
                        if (file.length() == 0) {
                            MyToast.show(R.string.toast_cannot_send_empty_file);
                            return;
                        }
                        // Makes the next onResume start from offset 0.
                        needLoadFromDatabase = true;
                        final Activity activity = getActivity();
                        // Only the file info is sent here, and success needs no UI work. A failure
                        // shows a toast and marks the peer offline.
                        FileClient.getInstance().sendFileInfo(ipAddress, file, new OnSendListener() {
                            @Override
                            public void onSend() {
                            }

                            @Override
                            public void onError() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyToast.show(R.string.toast_offline_cannot_send_file);
                                        EventBus.getDefault().post(new DeviceEvent(device, false, true));
                                    }
                                });
                            }
                        });
                    } else {
                        MyToast.show(R.string.toast_cannot_send_this_file);
                    }
                }
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Log.d(TAG, "onCreateAnimation");
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.anim_in);
        } else {
            return AnimationUtils.loadAnimation(getContext(), R.anim.anim_out);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (getArguments() != null) {
            userName = getArguments().getString(USER_NAME);
            ipAddress = getArguments().getString(IP_ADDRESS);
        }
        // Set on every creation, so a new chat opens with offset 0.
        needLoadFromDatabase = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Asks the peer about the friend state each time the chat resumes.
        UdpClient.getClient().sendPacket(ipAddress, "ask friend");
        device = new Device(userName, ipAddress);
        beanHashMap = new HashMap<>();
        messageBeanList = new ArrayList<>();
        messageManager = MessageManager.getInstance();
        messageBeanList = messageManager.getMessageList(ipAddress);
        boolean hasPendingItem = false;
        int lastItemIndex = messageBeanList.size() - 1;
        // Picks the first pending message as the scroll target. For example, the states READ,
        // PENDING, PENDING give lastPosition 1, and three READ messages give 2.
        for (int i = 0; i < messageBeanList.size(); i++) {
            MessageBean bean = messageBeanList.get(i);
            if (bean.getState() == MessageBean.STATE_PENDING && !hasPendingItem) {
                lastPosition = i;
                hasPendingItem = true;
            }
            addMessage(bean, false);
        }
        if (!hasPendingItem)
            lastPosition = lastItemIndex;
        Log.d(TAG, "Tải lịch sử trò chuyện đã hoàn tất! Tổng số " + messageBeanList.size() + "Điều。");
        // Marks the chat read only after replay, so the loop above could still see which messages
        // were pending.
        messageManager.setAllRead(ipAddress);
        if (needLoadFromDatabase)
            lastOffset = 0;
        // For a peer that is not a friend, this handler shows a toast and pops the back stack.
        if (!FriendManager.getInstance().isFriend(ipAddress))
            handleDeviceEvent(new DeviceEvent(device, true, false));
        ((LinearLayoutManager) messageRv.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        ImmHelper.hideSoftInput(inputTextEt.getWindowToken());
        // Saves the offset of the top visible child, if there is one, then empties the data that
        // onResume rebuilds.
        View topView = messageRv.getLayoutManager().getChildAt(0);
        if (topView != null) {
            lastOffset = topView.getTop();
            lastPosition = messageRv.getLayoutManager().getPosition(topView);
        }
        needLoadFromDatabase = false;
        adapter.clear();
        messageBeanList.clear();
        beanHashMap.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeviceEvent(DeviceEvent event) {
        String fromIpAddress = event.getIpAddress();
        if (fromIpAddress.equals(ipAddress)) {
            setState(event.isOnline());
            if (!event.isFriend()) {
                MyToast.show(getString(R.string.format_not_friend, userName));
                // requireNonNull throws if the fragment has no FragmentManager.
                Objects.requireNonNull(getFragmentManager()).popBackStack();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateImageSendProgress(FileProgressEvent event) {
        FileBean bean = event.getBean();
        int progress = event.getProgress();
        MessageBean messageBean = beanHashMap.get(bean.getDate());
        // A transfer of another chat has no message here.
        if (messageBean == null) return;
        // Relies on messageBeanList and the adapter's data having the same order.
        int index = messageBeanList.indexOf(messageBean);
        MessageCell messageCell = adapter.getData().get(index);
        messageCell.updateFileTransferState(progress);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    @Override
    protected boolean registerEvent() {
        return true;
    }
}
