/*
 * Lists apps with their open count, their share of all opens and a lock toggle. Tapping the lock
 * checks two permissions in turn: overlay drawing on Android M and up, then usage access. Only
 * when both pass is the registered onListAppLock given the row's position, and the adapter itself
 * never changes the lock state. Tapping the row clears the saved current app, logs a tracker event
 * and opens the app by its id.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.activity.MainActivity;
import com.ralretra.dualmessengerlite.model.AppLock;
import com.ralretra.dualmessengerlite.utils.Contain;
import com.ralretra.dualmessengerlite.utils.SharedPre;
import com.ralretra.dualmessengerlite.utils.Utils;

import java.util.ArrayList;

public class ListAppLockAdapter extends RecyclerView.Adapter<ListAppLockAdapter.ViewHolder> {
    private ArrayList<AppLock> list;
    private onListAppLock onListAppLock;
    private SharedPre sharedPre;
    private MainActivity context;

    public ListAppLockAdapter(ArrayList<AppLock> list, MainActivity context) {
        this.list = list;
        this.context = context;
        // One SharedPre per adapter, built from the activity, used by the row click.
        sharedPre = new SharedPre(context);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_applock, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tvAppName.setText(list.get(position).getAppName());
        int percent = 0;
        // Guards the division, so with no recorded opens the share stays at 0%.
        if (Contain.ALL_TIME_OPEN_APP > 0)
            percent = (list.get(position).getTimeopen() * 100) / Contain.ALL_TIME_OPEN_APP;
        holder.tvTimeOpen.setText("Open : " + list.get(position).getTimeopen() + " times ( " + percent + "% )");
        // The lock state is shown only through the checkbox background drawable, taken from the
        // model's lock flag.
        if (list.get(position).getLock()) {
            holder.cbLock.setBackgroundResource((R.drawable.ic_locked_en));
        } else {
            holder.cbLock.setBackgroundResource((R.drawable.ic_locked));
        }
        holder.imgIconApp.setImageDrawable(list.get(position).getIcon());
        holder.cbLock.setOnClickListener(view -> {
            // Without overlay permission the tap only offers the settings screen through a dialog;
            // "No" just closes it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("Please grant permission to allow app can show PinCode Screen!");
                builder.setPositiveButton("Set", (dialogInterface, i) -> Utils.checkOverlayPermission(context));
                builder.setNegativeButton("No", null);
                builder.show();

            } else {
                // With overlay rights but no usage access, Lollipop and up opens the usage access
                // settings with request code 2. On older versions this branch does nothing.
                if (!Utils.hasPermission(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        context.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 2);
                        Toast.makeText(context, "Please Enable Usage Access!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (onListAppLock != null)
                        onListAppLock.onListAppLockCheck(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike the free-limit adapter, this count has no null check, so the list must not be
        // null.
        return list.size();
    }

    public void setData(ArrayList<AppLock> list) {
        this.list = list;
        // A full refresh: every visible row is rebound from the new list.
        notifyDataSetChanged();
    }

    public void setOnListAppLockCheckListen(onListAppLock onListAppLock) {
        this.onListAppLock = onListAppLock;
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

        ViewHolder(View itemView) {
            super(itemView);
            tvAppName = itemView.findViewById(R.id.tvAppName);
            tvTimeOpen = itemView.findViewById(R.id.tvTimeOpen);
            cbLock = itemView.findViewById(R.id.cbLock);
            viewLock = itemView.findViewById(R.id.viewLock);
            imgIconApp = itemView.findViewById(R.id.imgiconApp);
            // Taps on the frame around the lock become a click on the checkbox, so both go through
            // the same permission checks.
            viewLock.setOnClickListener(view -> cbLock.performClick());
            itemView.setOnClickListener(view -> {
                // The row's position is read with getAdapterPosition at tap time, after any data
                // changes since binding.
                sharedPre.putappcurrent("");
                context.sendTracker(true, "Open device app : " + list.get(getAdapterPosition()).getAppid());
                Utils.openApp(context, list.get(getAdapterPosition()).getAppid());
            });
        }
    }
}
