/*
 * Binds a friend's Device to a chat-list row showing the name, an offline label, the first letter
 * of the name as an avatar, the last message and date, and a pending-message badge. Tapping the
 * row posts a FragmentEvent to open the chat with this device. Every setter only changes a field
 * or the shared Device, so the row shows the change on its next bind.
 */
package com.ralretra.dualmessengerlite.LanChat.cells;

import android.view.View;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.LanChat.base.BaseRvCell;
import com.ralretra.dualmessengerlite.LanChat.base.BaseRvViewHolder;
import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;
import com.ralretra.dualmessengerlite.LanChat.events.FragmentEvent;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;

public class FriendCell extends BaseRvCell<Device> {

    private boolean online;

    /**
     * Pending message count: setCount replaces it and increaseCount adds one per call. Zero hides
     * the badge.
     */
    private int count;

    private String lastMessage;

    private String lastDate;

    public FriendCell(Device data) {
        super(data);
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        holder.setText(R.id.user_name_tv, mData.getUserName());

        TextView onlineState = holder.getTextView(R.id.online_state);
        // An online friend gets an empty label, so a reused row loses any earlier offline text.
        if (online) {
            onlineState.setText("");
        } else {
            onlineState.setText(R.string.offline_state);
        }

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_CHAT, mData));
            }
        });

        TextView avatarText = holder.getTextView(R.id.avatar);
        // The avatar is the first character of the user name, so "Alice" gives "A".
        avatarText.setText(mData.getUserName().substring(0, 1));

        holder.setText(R.id.last_message_tv, lastMessage);
        holder.setText(R.id.last_date_tv, lastDate);

        TextView countText = holder.getTextView(R.id.pending_message_count);
        if (count != 0) {
            countText.setBackgroundResource(R.drawable.bg_count);
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(count));
        } else {
            // INVISIBLE hides the badge but keeps its space in the layout.
            countText.setVisibility(View.INVISIBLE);
        }

    }

    public void setUserName(String name) {
        mData.setUserName(name);
    }

    public void setState(boolean online) {
        this.online = online;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public void increaseCount() {
        this.count++;
    }

    @Override
    public int getItemType() {
        return R.layout.cell_friend;
    }
}
