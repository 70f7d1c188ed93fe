/*
 * Shows candidate social apps given through setData. Each row shows an icon and a name, and its
 * switch starts off. A switch turned on hands the app to SocialManager and the OnAddAppListen
 * callback, then drops it from the list. Tapping the row instead shows a full-screen ad and then
 * opens that app by its id.
 */
package com.ralretra.dualmessengerlite.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;
import com.ralretra.dualmessengerlite.model.SocialApp;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.utils.SocialManager;
import com.ralretra.dualmessengerlite.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists social apps not yet added. Turning a row's switch on registers the app with SocialManager,
 * passes it to the OnAddAppListen listener and removes it from this list.
 */
public class ListSocialAppAdapter extends RecyclerView.Adapter<ListSocialAppAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount works before setData. setData swaps in the caller's list, and
     * removals then change that same list object.
     */
    List<SocialApp> socialApps = new ArrayList<>();
    private MainActivity activity;
    OnAddAppListen onAddApp;
    private SharedPre sharedPre;

    public ListSocialAppAdapter(MainActivity activity) {
        this.activity = activity;
        sharedPre = new SharedPre(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_list_social_app, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final SocialApp app = socialApps.get(position);
        // Runs while the listener from this holder's previous bind may still be attached. That
        // listener acts only when isChecked is true, so switching off triggers nothing.
        holder.swChangeLimit.setChecked(false);
        holder.imgIconApp.setImageDrawable(app.getIconApp());
        holder.tvAppName.setText(app.getAppName());
        // The listener captures this bind's SocialApp, not a position, so it removes the right
        // entry even after earlier rows were removed.
        holder.swChangeLimit.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SocialManager.get.putApp(app.getAppId());
                // onAddApp must have been set through setOnAddAppListen before any switch is
                // turned on.
                onAddApp.isCheck(app);
                // remove(Object) drops the first equal entry. notifyDataSetChanged then rebinds
                // every row, which turns the reused switches back off.
                socialApps.remove(app);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return socialApps.size();
    }

    public void setData(List<SocialApp> socialApps) {
        this.socialApps = socialApps;
        notifyDataSetChanged();
    }

    public void setOnAddAppListen(OnAddAppListen onAddApp) {
        this.onAddApp = onAddApp;
    }

    public interface OnAddAppListen {
        void isCheck(SocialApp app);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAppName;
        ImageView imgIconApp;
        Switch swChangeLimit;

        ViewHolder(View itemView) {
            super(itemView);
            tvAppName = itemView.findViewById(R.id.tvAppName);
            imgIconApp = itemView.findViewById(R.id.imgiconApp);
            swChangeLimit = itemView.findViewById(R.id.swChangeLimit);
            itemView.setOnClickListener(view -> MyAdmobController.showAdsFullBeforeDoAction(activity, (ad, type) -> {
                sharedPre.putappcurrent("");
                // The position is read with getAdapterPosition when the ad step calls back, not
                // when the row was tapped.
                activity.sendTracker(true, "Open device app : " + socialApps.get(getAdapterPosition()).getAppId());
                Utils.openApp(activity, socialApps.get(getAdapterPosition()).getAppId());
            }));
        }
    }
}
