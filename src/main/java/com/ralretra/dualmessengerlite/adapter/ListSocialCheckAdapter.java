package com.ralretra.dualmessengerlite.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.model.SocialApp;
import com.ralretra.dualmessengerlite.utils.SocialManager;

/**
 * The "Added App" twin of ListSocialAppAdapter: rows start switched on, and turning a row's switch
 * off removes the app from SocialManager, passes it to the OnAddAppListen listener and removes it
 * from this list.
 */
public class ListSocialCheckAdapter extends ListSocialAppAdapter {

    public ListSocialCheckAdapter(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final SocialApp app = socialApps.get(position);
        // Set before the new listener is attached. The old listener only acts when a switch turns
        // off, so this never removes the previous app.
        holder.swChangeLimit.setChecked(true);
        holder.imgIconApp.setImageDrawable(app.getIconApp());
        holder.tvAppName.setText(app.getAppName());
        holder.swChangeLimit.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                SocialManager.get.removeApp(app.getAppId());
                onAddApp.isCheck(app);
                socialApps.remove(app);
                notifyDataSetChanged();
            }
        });
    }
}
