/*
 * Binds a discovered Device to a row showing its user name, IP address and one action button. For
 * a friend, the button posts a FragmentEvent asking to load the chat screen with this device.
 * Otherwise it opens a confirmation dialog whose confirm button sends a "request friend" UDP
 * packet to the device's IP address and shows a toast.
 */
package com.ralretra.dualmessengerlite.LanChat.cells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.ralretra.dualmessengerlite.LanChat.base.BaseRvCell;
import com.ralretra.dualmessengerlite.LanChat.base.BaseRvViewHolder;
import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;
import com.ralretra.dualmessengerlite.LanChat.events.FragmentEvent;
import com.ralretra.dualmessengerlite.LanChat.network.udp.UdpClient;
import com.ralretra.dualmessengerlite.LanChat.utils.MyToast;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;

public class DeviceCell extends BaseRvCell<Device> {

    /**
     * Built during binding only when the device is not a friend, and shown from the click listener
     * on the non-friend path.
     */
    private AlertDialog dialog;

    public DeviceCell(Device data) {
        super(data);
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        final String userName = mData.getUserName();
        final String ipAddress = mData.getIpAddress();

        holder.setText(R.id.user_name_tv, userName);
        holder.setText(R.id.ip_address_tv, ipAddress);

        Button actionButton = holder.getButton(R.id.action_button);

        // The click listener reads isFriend again when it is clicked instead of reusing the value
        // read here.
        if (mData.isFriend()) {
            actionButton.setText(R.string.start_chat);
        } else {
            actionButton.setText(R.string.add_friend);

            Context context = actionButton.getContext();
            // The user name fills the format string from format_friend_send to make the dialog
            // title.
            String title = String.format(context.getString(R.string.format_friend_send), userName);

            // The dialog is built with the button's context, so it belongs to the screen that
            // hosts the list.
            dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(title)
                    .setMessage(R.string.dialog_request_warning)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UdpClient.getClient().sendPacket(ipAddress, "request friend");
                            MyToast.show("Send " + userName + " friend request");
                        }
                    }).setNegativeButton(R.string.cancel, null)
                    .create();

        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData.isFriend()) {
                    EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_CHAT, mData));
                } else { // add friend
                    dialog.show();
                }
            }
        });

    }

    /**
     * Changes the shared Device; the button text and behaviour update only when the row is bound
     * again.
     */
    public void setFriend(boolean friend) {
        mData.setFriend(friend);
    }

    public void setUserName(String userName) {
        mData.setUserName(userName);
    }

    @Override
    public int getItemType() {
        // The layout id doubles as the view type, which BaseRvCell.onCreateViewHolder inflates.
        return R.layout.cell_device;
    }
}
