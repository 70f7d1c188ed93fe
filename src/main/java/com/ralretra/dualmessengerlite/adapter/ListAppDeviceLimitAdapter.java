/*
 * Lists AppLock entries, each with four radio buttons for time-limit values 0 to 3.
 * onBindViewHolder checks the button that matches the model, raising the shared binding flag so
 * the listeners ignore those changes. A button checked by the user opens an interstitial, and its
 * callback writes the chosen value to the model and to SharedPrefs under the app id.
 */
package com.ralretra.dualmessengerlite.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;
import com.ralretra.dualmessengerlite.model.AppLock;
import com.ralretra.dualmessengerlite.utils.SharedPrefs;

import java.util.ArrayList;

public class ListAppDeviceLimitAdapter extends RecyclerView.Adapter<ListAppDeviceLimitAdapter.ItemHolder> {

    private MainActivity mainActivity;
    private ArrayList<AppLock> mData;
    /**
     * The shared SharedPrefs instance, used to store each app's limit.
     */
    private SharedPrefs sharedPrefs;
    /**
     * Shared by every holder and true only inside onBindViewHolder, so the check listeners can
     * tell a bind from a user action.
     */
    private boolean binding;

    public ListAppDeviceLimitAdapter(ArrayList<AppLock> mData, MainActivity mainActivity) {
        this.sharedPrefs = SharedPrefs.getInstance();
        this.mData = mData;
        this.mainActivity = mainActivity;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_limit, parent, false));
    }

    /**
     * Replaces the list by reference and redraws every row.
     */
    public void setData(ArrayList<AppLock> acList) {
        mData = acList;
        notifyDataSetChanged();
    }

    @Override
    public synchronized void onBindViewHolder(@NonNull ItemHolder holder, int i) {
        AppLock appLock = mData.get(i);
        holder.title.setText(appLock.getAppName());
        holder.icon.setImageDrawable(appLock.getIcon());
        // Exactly one button is checked for limits 0 to 3; any other value leaves all four
        // unchecked. setChecked fires the listeners set in ItemHolder, which skip it while binding.
        binding = true;
        if (appLock.getTimelimit() == 0) {
            holder.rd1.setChecked(true);
        } else {
            holder.rd1.setChecked(false);
        }
        if (appLock.getTimelimit() == 1) {
            holder.rd2.setChecked(true);
        } else {
            holder.rd2.setChecked(false);
        }
        if (appLock.getTimelimit() == 2) {
            holder.rd3.setChecked(true);
        } else {
            holder.rd3.setChecked(false);
        }
        if (appLock.getTimelimit() == 3) {
            holder.rd4.setChecked(true);
        } else {
            holder.rd4.setChecked(false);
        }
        binding = false;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView icon;
        private RadioButton rd1, rd2, rd3, rd4;

        ItemHolder(View v) {

            super(v);
            title = v.findViewById(R.id.tvAppName);
            icon = v.findViewById(R.id.logoapp);
            rd1 = v.findViewById(R.id.rd1);
            rd2 = v.findViewById(R.id.rd2);
            rd3 = v.findViewById(R.id.rd3);
            rd4 = v.findViewById(R.id.rd4);
            // Acts only on a user check; unchecks and checks made during binding are ignored. The
            // button appears checked at once, but the model and the stored value change only when
            // the ad callback runs, for example appid → 0 for rd1.
            rd1.setOnCheckedChangeListener((compoundButton, b) -> {
                if(b && !binding)
                {
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, (status, reward) -> {
                        // The position is read when the callback runs, not when the button was
                        // checked; the model is updated first, then the stored value.
                        mData.get(getAdapterPosition()).setTimelimit(0);
                        sharedPrefs.put(mData.get(getAdapterPosition()).getAppid(), 0);
                    });
                }
            });
            // Same as rd1, but it stores 1.
            rd2.setOnCheckedChangeListener((compoundButton, b) -> {
                if(b && !binding)
                {
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, (status, reward) -> {
                        mData.get(getAdapterPosition()).setTimelimit(1);
                        sharedPrefs.put(mData.get(getAdapterPosition()).getAppid(), 1);
                    });

                }
            });
            // Same as rd1, but it stores 2.
            rd3.setOnCheckedChangeListener((compoundButton, b) -> {
                if(b && !binding)
                {
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, (status, reward) -> {
                        mData.get(getAdapterPosition()).setTimelimit(2);
                        sharedPrefs.put(mData.get(getAdapterPosition()).getAppid(), 2);
                    });

                }
            });
            // Same as rd1, but it stores 3.
            rd4.setOnCheckedChangeListener((compoundButton, b) -> {
                if(b && !binding)
                {
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, (status, reward) -> {
                        mData.get(getAdapterPosition()).setTimelimit(3);
                        sharedPrefs.put(mData.get(getAdapterPosition()).getAppid(), 3);
                    });

                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }
}
