/*
 * Renders one chat message row, choosing the sent or received layout by comparing the sender IP
 * with the device's own. Binding records the holder and tags its item view with this cell.
 * updateFileTransferState then redraws the file state only while that tag still points here, since
 * a recycled holder may show another message by then. The stored progress and the FileBean's state
 * together decide the state text, via showFileState.
 */
package com.ralretra.dualmessengerlite.LanChat.cells;

import android.view.View;
import android.widget.TextView;

import com.ralretra.dualmessengerlite.LanChat.base.BaseRvCell;
import com.ralretra.dualmessengerlite.LanChat.base.BaseRvViewHolder;
import com.ralretra.dualmessengerlite.LanChat.data.beans.FileBean;
import com.ralretra.dualmessengerlite.LanChat.data.beans.MessageBean;
import com.ralretra.dualmessengerlite.LanChat.events.FragmentEvent;
import com.ralretra.dualmessengerlite.LanChat.utils.FileUtils;
import com.ralretra.dualmessengerlite.LanChat.utils.IpHelper;
import com.ralretra.dualmessengerlite.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Locale;

/**
 * One chat message: own messages and the peer's use different rows. A file message shows the
 * file's name, size and transfer state; a received image opens on a tap.
 */
public class MessageCell extends BaseRvCell<MessageBean> {

    /**
     * Matched against the end of the lower-cased file name; only received files with these endings
     * open the image screen.
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    /**
     * Fixed at construction; it also decides the view type in getItemType.
     */
    private final boolean own;

    /**
     * The holder bound last; it still shows this cell while its item view is tagged with it.
     */
    private BaseRvViewHolder holder;

    /**
     * The last transfer progress, -1 until one arrives.
     */
    private int progress = -1;

    public MessageCell(MessageBean data) {
        super(data);
        own = data.getFromIpAddress().equals(IpHelper.getIpAddress());
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        this.holder = holder;
        // The tag marks which cell the holder shows now; binding another cell to a recycled holder
        // overwrites it.
        holder.getItemView().setTag(this);

        TextView dateText = holder.getTextView(R.id.message_date);
        dateText.setVisibility(mData.isShowDate() ? View.VISIBLE : View.GONE);
        dateText.setText(mData.getDate());

        FileBean fileBean = mData.getFileBean();
        // A file type without a FileBean falls back to the plain text row.
        boolean isFile = mData.getType() == MessageBean.TYPE_FILE && fileBean != null;
        holder.getTextView(R.id.message_text).setVisibility(isFile ? View.GONE : View.VISIBLE);
        View fileView = holder.getView(R.id.message_file);
        fileView.setVisibility(isFile ? View.VISIBLE : View.GONE);
        // A recycled holder may keep the listener of an earlier image row, so it is cleared before
        // anything else is set.
        fileView.setOnClickListener(null);
        if (!isFile) {
            holder.setText(R.id.message_text, mData.getMessage());
            return;
        }

        final File file = fileBean.getFile();
        holder.setText(R.id.message_file_name, file.getName());
        showFileState();
        if (!own && isImage(file.getName())) {
            fileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_IMAGE, file.getPath()));
                }
            });
        }
    }

    /**
     * Shows the progress (0-99 as "n%", 100 as success, else the file's state) on the bound row.
     */
    public void updateFileTransferState(int progress) {
        // Stored even when the row is off screen, so the next bind shows it.
        this.progress = progress;
        FileBean fileBean = mData.getFileBean();
        if (fileBean == null)
            return;
        // 100 marks the bean done, so showFileState shows success rather than a percentage.
        if (progress == 100)
            fileBean.setState(FileBean.STATE_SUCCESS);
        if (holder != null && holder.getItemView().getTag() == this)
            showFileState();
    }

    private void showFileState() {
        FileBean fileBean = mData.getFileBean();
        String state;
        // A progress shows while the transfer runs; once it has ended, its state shows.
        if (progress >= 0 && progress < 100 && fileBean.getState() == FileBean.STATE_TRANSFERRING) {
            // Progress 42 during a transfer shows "42%"; 100, -1 or an ended state take the else
            // branch.
            state = progress + "%";
        } else {
            int resId;
            switch (fileBean.getState()) {
                case FileBean.STATE_SUCCESS:
                    resId = R.string.lanchat_file_success;
                    break;
                case FileBean.STATE_FAILED:
                    resId = R.string.lanchat_file_failed;
                    break;
                default:
                    // Transferring and any other state show the transferring text, which also
                    // covers a row bound before its first progress.
                    resId = R.string.lanchat_file_transferring;
            }
            state = holder.getContext().getString(resId);
        }
        holder.setText(R.id.message_file_state, state);
        holder.setText(R.id.message_file_size, FileUtils.getPrettyLength(fileBean.getFile()));
    }

    private static boolean isImage(String name) {
        // Locale.US keeps case folding independent of the device locale, so "PHOTO.JPG" still
        // matches ".jpg".
        String lowerName = name.toLowerCase(Locale.US);
        for (String extension : IMAGE_EXTENSIONS) {
            if (lowerName.endsWith(extension))
                return true;
        }
        return false;
    }

    @Override
    public int getItemType() {
        return own ? R.layout.cell_message_send : R.layout.cell_message_receive;
    }
}
