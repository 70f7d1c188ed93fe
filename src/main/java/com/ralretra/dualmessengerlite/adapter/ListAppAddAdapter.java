/*
 * Lists App models for AppListFragment, each row with an icon, a title and a button that toggles
 * whether the app is shown. The button image shows remove when the model's show value is 1 and add
 * otherwise, and a tap passes the model and its position to the fragment's AddClick.
 */
package com.ralretra.dualmessengerlite.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.fragment.AppListFragment;
import com.ralretra.dualmessengerlite.model.App;
import com.ralretra.dualmessengerlite.utils.Utils;

import java.util.ArrayList;

public class ListAppAddAdapter extends RecyclerView.Adapter<ListAppAddAdapter.ItemHolder> {

    private AppListFragment fragment;
    private ArrayList<App> mData;

    public ListAppAddAdapter(AppListFragment fragment, ArrayList<App> mData) {
        this.fragment = fragment;
        this.mData = mData;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.title.setText(mData.get(position).getTitle());
        // The fragment's activity field supplies the context for decoding the asset icon.
        holder.icon.setImageBitmap(Utils.getBitmapAsset(fragment.activity, mData.get(position).getIcon()));
        // Only a show value of 1 gets the remove image; every other value, 0 included, gets add.
        // Glide.with(fragment) ties each image load to the fragment's lifecycle.
        if (mData.get(position).getShow() == 1) {
            Glide.with(fragment).load(R.drawable.btn_remove).into(holder.add);
        } else {
            Glide.with(fragment).load(R.drawable.btn_add).into(holder.add);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView add;
        private ImageView icon;

        ItemHolder(View v) {
            super(v);
            title = v.findViewById(R.id.textname);
            icon = v.findViewById(R.id.iconapp);
            add = v.findViewById(R.id.add);
            // The click listener is set once per holder, so it reads positions at tap time instead
            // of capturing them at bind.
            add.setOnClickListener(view -> {
                // The model comes from getLayoutPosition and the index passed comes from
                // getAdapterPosition; the two agree unless an adapter change is still waiting for
                // layout.
                fragment.AddClick(mData.get(getLayoutPosition()), getAdapterPosition());
            });
        }
    }
}
