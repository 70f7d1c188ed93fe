/*
 * Shows one row per App with its title, icon and four radio buttons for a time limit of 0 to 3,
 * and saves the user's pick. onBindViewHolder sets the buttons from each App's stored limit while
 * the shared binding flag is raised. The holder's listeners can then tell the adapter's own
 * setChecked calls apart from user taps. A user pick goes first through
 * MyAdmobController.showAdsFullBeforeDoAction. Only in its callback is the App's limit changed and
 * written to SharedPrefs under the app's title.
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
import com.ralretra.dualmessengerlite.model.App;
import com.ralretra.dualmessengerlite.utils.SharedPrefs;
import com.ralretra.dualmessengerlite.utils.Utils;

import java.util.ArrayList;

public class ListAppFreeLimitAdapter extends RecyclerView.Adapter<ListAppFreeLimitAdapter.ItemHolder> {
    private MainActivity mainActivity;
    private ArrayList<App> mData;
    private SharedPrefs sharedPrefs = SharedPrefs.getInstance();
    /**
     * True only while onBindViewHolder runs. One flag is shared by every holder of this adapter,
     * and all four radio listeners read it.
     */
    private boolean binding;

    public ListAppFreeLimitAdapter(MainActivity mainActivity, ArrayList<App> mData) {
        this.mData = mData;
        this.mainActivity = mainActivity;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated with the parent only for layout params and is not attached, because
        // RecyclerView adds it itself.
        return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_limit, viewGroup, false));
    }

    @Override
    public synchronized void onBindViewHolder(@NonNull final ItemHolder holder, final int position) {
        // Exactly one of rd1..rd4 is checked for a time limit of 0, 1, 2 or 3. Any other value
        // leaves all four unchecked. The listeners skip these setChecked calls while binding.
        App app = mData.get(position);
        binding = true;
        holder.title.setText(app.getTitle());
        holder.icon.setImageBitmap(Utils.getBitmapAsset(mainActivity, app.getIcon()));
        if (app.getTimelimit() == 0) {
            holder.rd1.setChecked(true);
        } else {
            holder.rd1.setChecked(false);
        }
        if (app.getTimelimit() == 1) {
            holder.rd2.setChecked(true);
        } else {
            holder.rd2.setChecked(false);
        }
        if (app.getTimelimit() == 2) {
            holder.rd3.setChecked(true);
        } else {
            holder.rd3.setChecked(false);

        }
        if (app.getTimelimit() == 3) {
            holder.rd4.setChecked(true);
        } else {
            holder.rd4.setChecked(false);
        }
        // Cleared once all four buttons are set, so that later user taps on them are acted on
        // again.
        binding = false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows. Binding and the listeners still read
        // mData directly, so they need a real list.
        return null == mData ? 0 : mData.size();
    }


    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private ImageView icon;
        private RadioButton rd1;
        private RadioButton rd2;
        private RadioButton rd3;
        private RadioButton rd4;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvAppName);
            icon = itemView.findViewById(R.id.logoapp);
            rd1 = itemView.findViewById(R.id.rd1);
            rd2 = itemView.findViewById(R.id.rd2);
            rd3 = itemView.findViewById(R.id.rd3);
            rd4 = itemView.findViewById(R.id.rd4);
            // Only the button being turned on by the user acts. The value written matches the
            // button's index, from rd1 = 0 to rd4 = 3.
            rd1.setOnCheckedChangeListener((compoundButton, b) -> {
                // b is the new checked state, so the sibling that radio grouping turns off does
                // not trigger a second save.
                if (b && !binding) {
                    // The model and preference change only inside the callback, so nothing is
                    // saved until the ad step calls back. getAdapterPosition is read at that
                    // moment, not when the button was tapped.
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, (o, i) -> {
                        mData.get(getAdapterPosition()).setTimelimit(0);
                        // The preference key is the app title, so two apps with the same title
                        // share one stored limit.
                        sharedPrefs.put(mData.get(getAdapterPosition()).getTitle(), 0);
                    });
                }
            });
            rd2.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b && !binding) {
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, (o, i) -> {
                        mData.get(getAdapterPosition()).setTimelimit(1);
                        sharedPrefs.put(mData.get(getAdapterPosition()).getTitle(), 1);
                    });
                }
            });
            rd3.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b && !binding) {
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, (o, i) -> {
                        mData.get(getAdapterPosition()).setTimelimit(2);
                        sharedPrefs.put(mData.get(getAdapterPosition()).getTitle(), 2);
                    });
                }
            });
            rd4.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b && !binding) {
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, (o, i) -> {
                        mData.get(getAdapterPosition()).setTimelimit(3);
                        sharedPrefs.put(mData.get(getAdapterPosition()).getTitle(), 3);
                    });
                }
            });

        }

        @Override
        public void onClick(View view) {
        }
    }

}
