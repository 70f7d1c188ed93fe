/*
 * Binds a received friend request to a row showing its date, the sender's name and IP address, and
 * either deny and accept buttons or the recorded answer. A click records the answer on the bean
 * and in FriendRequestManager, swaps the buttons for a coloured result label and sends a UDP reply
 * to the sender. Accepting also posts a FriendRequestEvent and saves the device through
 * FriendManager. The view fields are reassigned on each bind, so setResult and the click handlers
 * act on the holder most recently bound to this cell.
 */
package com.ralretra.dualmessengerlite.LanChat.cells;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.LanChat.base.BaseRvCell;
import com.ralretra.dualmessengerlite.LanChat.base.BaseRvViewHolder;
import com.ralretra.dualmessengerlite.LanChat.data.FriendManager;
import com.ralretra.dualmessengerlite.LanChat.data.FriendRequestManager;
import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;
import com.ralretra.dualmessengerlite.LanChat.data.beans.FriendRequestBean;
import com.ralretra.dualmessengerlite.LanChat.events.FriendRequestEvent;
import com.ralretra.dualmessengerlite.LanChat.network.udp.UdpClient;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;

public class FriendRequestCell extends BaseRvCell<FriendRequestBean> {

    /**
     * Views from the last bound holder; setResult depends on onBindViewHolder having set them
     * first.
     */
    private Button denyButton;
    private Button acceptButton;
    private TextView resultText;

    private FriendManager friendManager;
    private FriendRequestManager requestManager;

    public FriendRequestCell(FriendRequestBean data) {
        super(data);
        // Both managers are fetched once, when the cell is built.
        this.friendManager = FriendManager.getInstance();
        this.requestManager = FriendRequestManager.getInstance();
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {

        holder.setText(R.id.date, mData.getDate());

        denyButton = holder.getButton(R.id.deny_button);
        acceptButton = holder.getButton(R.id.accept_button);
        resultText = holder.getTextView(R.id.result_text);

        Device device = mData.getDevice();
        final String ipAddress = device.getIpAddress();
        final String userName = device.getUserName();

        Context context = denyButton.getContext();
        holder.setText(R.id.info_text, context.getString(R.string.format_friend_receive, userName));
        holder.setText(R.id.ip_tv, context.getString(R.string.format_ip_address, ipAddress));

        // Both result texts are built up front so the click listeners can reuse them; the deny
        // text is format_friend_result filled with the deny label and the user name.
        final String denyInfo = context.getString(R.string.format_friend_result,
                context.getString(R.string.deny), userName);
        final String acceptInfo = context.getString(R.string.format_friend_result,
                context.getString(R.string.accept), userName);

        // A request that already has an answer shows only that result. Any other result value
        // counts as pending and gets its buttons.
        switch (mData.getResult()) {
            case FriendRequestBean.RESULT_DENY:
                setResult(denyInfo);
                break;
            case FriendRequestBean.RESULT_ACCEPT:
                setResult(acceptInfo);
                break;
            default:
                // A reused row may have shown an answer; a pending request gets its buttons back.
                denyButton.setVisibility(View.VISIBLE);
                acceptButton.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.GONE);
                denyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bean's result must be set before setResult, because setResult reads
                        // it to choose the label colour.
                        mData.setResult(FriendRequestBean.RESULT_DENY);
                        setResult(denyInfo);
                        // The answer is stored in the manager under the sender's IP address.
                        requestManager.setResult(ipAddress, FriendRequestBean.RESULT_DENY);
                        sendReplyPacket(false);
                    }
                });
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order as deny: set the bean's result first so setResult colours the
                        // label green.
                        mData.setResult(FriendRequestBean.RESULT_ACCEPT);
                        setResult(acceptInfo);
                        requestManager.setResult(ipAddress, FriendRequestBean.RESULT_ACCEPT);
                        sendReplyPacket(true);
                    }
                });
        }
    }

    private void setResult(String resultInfo) {
        denyButton.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        resultText.setVisibility(View.VISIBLE);

        // Green for accepted; grey for denied or anything else.
        if (mData.getResult() == FriendRequestBean.RESULT_ACCEPT) {
            resultText.setBackgroundColor(Color.GREEN);
        } else {
            resultText.setBackgroundColor(Color.LTGRAY);
        }
        resultText.setText(resultInfo);
    }

    /**
     * Sends "accept friend" or "deny friend" to the sender's IP address. On accept, the event is
     * posted before the friend is saved.
     */
    private void sendReplyPacket(boolean isAccept) {
        String ipAddress = mData.getDevice().getIpAddress();

        String message;

        if (isAccept) {
            Device addedFriend = mData.getDevice();
            message = "accept friend";

            EventBus.getDefault().post(new FriendRequestEvent(addedFriend, true, false));

            friendManager.saveFriend(addedFriend);
        } else {
            message = "deny friend";
        }
        UdpClient.getClient().sendPacket(ipAddress, message);
    }

    @Override
    public int getItemType() {
        return R.layout.cell_friend_request;
    }
}
