/*
 * Entry row for the friend-request screen. The Integer data is the pending request count shown in
 * a badge, and a tap posts a FragmentEvent to load that screen.
 */
package com.ralretra.dualmessengerlite.LanChat.cells;

import android.view.View;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.LanChat.base.BaseRvCell;
import com.ralretra.dualmessengerlite.LanChat.base.BaseRvViewHolder;
import com.ralretra.dualmessengerlite.LanChat.events.FragmentEvent;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;

public class FriendRequestSetCell extends BaseRvCell<Integer> {

    public FriendRequestSetCell(Integer data) {
        super(data);
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        View itemView = holder.getItemView();
        TextView countText = holder.getTextView(R.id.pending_request_count);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_FRIEND_REQUEST));
            }
        });

        int count = mData;
        // A count of zero gets the bg_zero background. Any other count, such as 3, gets bg_count,
        // and the badge shows "3".
        int resId = count == 0 ? R.drawable.bg_zero : R.drawable.bg_count;
        countText.setBackgroundResource(resId);
        countText.setText(String.valueOf(count));

    }

    /**
     * Replaces the count; the badge updates only when the row is bound again.
     */
    public void setCount(int count) {
        mData = count;
    }

    @Override
    public int getItemType() {
        return R.layout.cell_friend_request_set;
    }
}
