/*
 * Main list of social apps. Each row shows the name, the open count with its share of all opens,
 * the icon and a lock toggle, and some rows also carry a large native ad. The lock toggle runs the
 * same overlay and usage access checks before reporting the bound position to onListAppLock.
 * Tapping a row first goes through a full-screen ad. In its callback the app opens if usage access
 * is granted or the device is below Lollipop; otherwise the usage access settings are requested.
 * Each open adds one to the row's count, re-sorts the whole list by count with the most opened
 * first, and redraws it.
 */
package com.ralretra.dualmessengerlite.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.dualmessengerlite.App;
import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.ads.MyAdmobController;
import com.ralretra.dualmessengerlite.model.AppLock;
import com.ralretra.dualmessengerlite.utils.Contain;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class ListAppSocialMainAdapter extends RecyclerView.Adapter<ListAppSocialMainAdapter.ViewHolder> {
    private ArrayList<AppLock> list;
    private onListAppLock onListAppLock;
    private SharedPre sharedPre;
    private MainActivity context;

    public ListAppSocialMainAdapter(ArrayList<AppLock> list, MainActivity context) {
        this.list = list;
        this.context = context;
        // One SharedPre per adapter, used when an app is opened.
        sharedPre = new SharedPre(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_social_main, viewGroup, false);
        // Each holder keeps its own ad view, so a row only ever adds or removes its own.
        ViewHolder holder = new ViewHolder(view);
        // Inflated with the list as parent only for layout params and not attached;
        // onBindViewHolder decides whether the row shows it.
        holder.adView = LayoutInflater.from(context)
                .inflate(R.layout.native_big_ads, viewGroup, false);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tvAppName.setText(list.get(position).getAppName());
        int percent = 0;
        // Guards the division, so with no recorded opens the share shows 0%.
        if (Contain.ALL_TIME_OPEN_APP > 0)
            percent = (list.get(position).getTimeopen() * 100) / Contain.ALL_TIME_OPEN_APP;
        holder.tvTimeOpen.setText("Open : " + list.get(position).getTimeopen() + " times ( " + percent + "% )");
        if (list.get(position).getLock()) {
            holder.cbLock.setBackgroundResource((R.drawable.ic_locked_en));
        } else {
            holder.cbLock.setBackgroundResource((R.drawable.ic_locked));
        }
        holder.imgIconApp.setImageDrawable(list.get(position).getIcon());
        holder.cbLock.setOnClickListener(view -> {
            // Overlay permission is checked first, and a missing grant stops the tap at the
            // dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("Please grant permission to allow app can show PinCode Screen!");
                builder.setPositiveButton("Set", (dialogInterface, i) -> Utils.checkOverlayPermission(context));
                builder.setNegativeButton("No", null);
                builder.show();

            } else {
                // Usage access is checked only once overlay drawing is allowed. Below Lollipop, a
                // missing grant leaves the tap without effect.
                if (!Utils.hasPermission(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        context.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 2);
                        Toast.makeText(context, "Please Enable Usage Access!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Passes the position captured at bind time. With no listener set, nothing
                    // happens.
                    if (onListAppLock != null)
                        onListAppLock.onListAppLockCheck(position);
                }
            }
        });
        // Native ad goes under row 2 and every tenth row after it
        if (position == 2 || (position - 2) % 10 == 0) {
            // Removing first means addView never gets a view that a recycled holder still has
            // attached. Removing a view that is not a child does nothing.
            try {
                ((LinearLayout) holder.itemView).removeView(holder.adView);
            } catch (Exception ignored) {
            }
            ((LinearLayout) holder.itemView).addView(holder.adView);
            // The container is looked up in the row after the ad view is added, so the search also
            // covers the ad layout.
            MyAdmobController.showNativeAdsBig(holder.itemView.findViewById(R.id.viewAdsNative));
        } else {
            // Rows off the ad pattern drop any ad view a recycled holder still carries from an
            // earlier ad position.
            try {
                ((LinearLayout) holder.itemView).removeView(holder.adView);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setData(ArrayList<AppLock> list) {
        // Replaces the list reference; later opens increment and sort this new list in place.
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnListAppLockCheckListen(onListAppLock onListAppLock) {
        this.onListAppLock = onListAppLock;
    }

    private void openApp(int position) {
        // Order of steps: clear the current app, log a tracker event, open the app, log a screen
        // event, then count the open and re-sort.
        sharedPre.putappcurrent("");
        context.sendTracker(true, "Open device app : " + list.get(position).getAppid());
        Utils.openApp(context, list.get(position).getAppid());
        App.getContext().sendTrackerScreen(context.getClass().getSimpleName() + "/" + list.get(position).getAppid());
        // The count is raised only in memory on the model, and the new value drives the sort
        // below.
        list.get(position).setTimeopen(list.get(position).getTimeopen() + 1);
        sortList();
    }

    private void sortList() {
        // Sorts by open count, highest first. Collections.sort is stable, so ties keep their
        // order; for example counts 2, 5a, 5b become 5a, 5b, 2.
        Collections.sort(list, (lock, lock1) -> {
            if (lock.getTimeopen() > lock1.getTimeopen()) {
                return -1;
            } else if (lock.getTimeopen() < lock1.getTimeopen()) {
                return 1;
            } else {
                return 0;
            }
        });
        // Sorting can move every row, so all rows are rebound, including ad placement, which
        // follows positions and not apps.
        notifyDataSetChanged();
    }

    public interface onListAppLock {
        void onListAppLockCheck(int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAppName;
        TextView tvTimeOpen;
        CheckBox cbLock;
        ImageView imgIconApp;
        FrameLayout viewLock;
        View adView;

        ViewHolder(View itemView) {
            super(itemView);
            tvAppName = itemView.findViewById(R.id.tvAppName);
            tvTimeOpen = itemView.findViewById(R.id.tvTimeOpen);
            cbLock = itemView.findViewById(R.id.cbLock);
            viewLock = itemView.findViewById(R.id.viewLock);
            imgIconApp = itemView.findViewById(R.id.imgiconApp);
            // Taps on the frame around the lock are forwarded to the checkbox, so they run the
            // same permission checks.
            viewLock.setOnClickListener(view -> cbLock.performClick());
            // The open waits for the ad callback, and getAdapterPosition is read at that time,
            // after any reorder.
            itemView.findViewById(R.id.item).setOnClickListener(view -> MyAdmobController.showAdsFullBeforeDoAction(context, (ad, type) -> {
                if (Utils.hasPermission(context)) {
                    openApp(getAdapterPosition());
                } else {
                    // The usage access settings action exists only from Lollipop, so older devices
                    // open the app without that check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        context.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 2);
                        Toast.makeText(context, "Please Enable Usage Access!", Toast.LENGTH_SHORT).show();
                    } else {
                        openApp(getAdapterPosition());
                    }
                }
            }));
        }
    }
}
