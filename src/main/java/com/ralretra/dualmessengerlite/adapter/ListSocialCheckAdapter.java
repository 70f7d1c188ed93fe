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
 * Lists the social apps already added. Turning a row's switch off removes the app from
 * SocialManager, passes it to the OnAddAppListen listener and removes it from this list.
 */
public class ListSocialCheckAdapter extends RecyclerView.Adapter<ListSocialCheckAdapter.ViewHolder> {
    private List<SocialApp> socialApps = new ArrayList<>();
    private MainActivity activity;
    private OnAddAppListen onAddAppListen;
    private SharedPre sharedPre;

    public ListSocialCheckAdapter(MainActivity activity) {
        this.activity = activity;
        sharedPre = new SharedPre(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_list_social_app, viewGroup, false);
        return new ViewHolder(view);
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
                onAddAppListen.isCheck(app);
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

    public void setOnAddAppListen(OnAddAppListen onAddAppListen) {
        this.onAddAppListen = onAddAppListen;
    }

    public interface OnAddAppListen {
        void isCheck(SocialApp socialApp);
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
                activity.sendTracker(true, "Open device app : " + socialApps.get(getAdapterPosition()).getAppId());
                Utils.openApp(activity, socialApps.get(getAdapterPosition()).getAppId());
            }));
        }
    }
}
