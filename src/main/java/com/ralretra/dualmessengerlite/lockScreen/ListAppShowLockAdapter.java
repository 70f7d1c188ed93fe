/*
 * Shows the selectable lock-screen apps as a row of icon cells and flips each app's show flag when
 * its cell is tapped. A tap changes the flag on the shared AppLockScreen object and restyles the
 * cell. It then runs check, which trims the selection and passes the remaining count to the
 * subclass's countCheck. The caller keeps the same list, so it reads the final selection straight
 * from its own objects' flags.
 */
package com.ralretra.dualmessengerlite.lockScreen;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.utils.Utils;

import java.util.ArrayList;

public abstract class ListAppShowLockAdapter extends RecyclerView.Adapter<ListAppShowLockAdapter.ViewHolder> {
    private Context context;
    private ArrayList<AppLockScreen> apps;


    public ListAppShowLockAdapter(Context context, ArrayList<AppLockScreen> apps) {
        this.context = context;
        this.apps = apps;
    }

    /**
     * Called after every tap with the number of apps still selected, which is between 0 and 4.
     */
    public abstract void countCheck(int count);

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_lock_screen, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.imgIcon.setImageBitmap(Utils.getBitmapAsset(context, apps.get(position).getIcon()));
        // A selected cell gets the highlight drawable and an unselected one is cleared to
        // transparent, which also resets a recycled cell that showed another app.
        if (apps.get(position).getShow() == true)
            holder.imgIcon.setBackgroundResource(R.drawable.bg_buttonmainwifi);
        else holder.imgIcon.setBackgroundColor(Color.TRANSPARENT);

        holder.imgIcon.setOnClickListener(v -> {
            if (apps.get(position).getShow() == true) {
                apps.get(position).setShow(false);
                holder.imgIcon.setBackgroundColor(Color.TRANSPARENT);
            } else {
                apps.get(position).setShow(true);
                holder.imgIcon.setBackgroundResource(R.drawable.bg_buttonmainwifi);
            }
            check(position);
        });
    }

    // Keeps at most four apps selected and reports the selected count
    private void check(int position) {
        int count = 0;
        for (AppLockScreen app : apps) {
            if (app.getShow()) {
                // The loop runs in list order, so the first four selected apps are kept and later
                // ones are cleared, which may not be the app just tapped. For example, with 0, 2,
                // 5 and 7 selected, tapping 1 keeps 0, 1, 2 and 5, clears 7, and redraws every
                // cell.
                if (count > 3) {
                    app.setShow(false);
                    notifyDataSetChanged();
                } else count++;
            }
        }
        countCheck(count);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
        }
    }
}
