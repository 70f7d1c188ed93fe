/*
 * Lists App models for MainActivity in square cells sized from the screen width, binding each
 * title and an icon decoded from assets. Tapping a cell passes its model to
 * MainActivity.onItemClicked.
 */
package com.ralretra.dualmessengerlite.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.model.App;
import com.ralretra.dualmessengerlite.utils.Utils;

import java.util.ArrayList;

public class ListAppAdapter extends RecyclerView.Adapter<ListAppAdapter.ItemHolder> {

    private MainActivity mainActivity;
    /**
     * The caller's list is kept by reference, so later changes to it show once the adapter is
     * notified.
     */
    private ArrayList<App> mData;

    public ListAppAdapter(MainActivity mainActivity, ArrayList<App> mData) {
        this.mainActivity = mainActivity;
        this.mData = mData;
    }

    @NonNull
    @Override
    public ListAppAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_app_check, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.title.setText(mData.get(position).getTitle());
        // The icon is decoded through Utils.getBitmapAsset on every bind, with no cache here.
        holder.icon.setImageBitmap(Utils.getBitmapAsset(mainActivity, mData.get(position).getIcon()));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return mData == null ? 0 : mData.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView icon;

        ItemHolder(View v) {

            super(v);

            title = v.findViewById(R.id.textname);
            icon = v.findViewById(R.id.iconapp);
            v.setOnClickListener(this);
            // Cell side is screen width / 4.7, truncated; for a 1080 px screen, 1080 / 4.7 =
            // 229.78, which gives 229 px for the height, the width and the title width.
            v.getLayoutParams().height = (int) (mainActivity.getResources().getDisplayMetrics().widthPixels/4.7);
            v.getLayoutParams().width = (int) (mainActivity.getResources().getDisplayMetrics().widthPixels/4.7);
            title.getLayoutParams().width = (int) (mainActivity.getResources().getDisplayMetrics().widthPixels/4.7);


        }

        @Override
        public void onClick(View v) {
            // The model is read at the holder's current adapter position when tapped, so it tracks
            // the list after items move.
            mainActivity.onItemClicked(mData.get(getAdapterPosition()));
        }
    }
}
