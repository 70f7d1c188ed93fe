/*
 * Placeholder row that shows a hint string and an image whose drawable is set through
 * setDrawableResource before binding.
 */
package com.ralretra.dualmessengerlite.LanChat.cells;

import com.ralretra.dualmessengerlite.LanChat.base.BaseRvCell;
import com.ralretra.dualmessengerlite.LanChat.base.BaseRvViewHolder;
import com.ralretra.dualmessengerlite.R;

public class EmptyCell extends BaseRvCell<String> {

    /**
     * Stays 0 unless setDrawableResource is called, and Android treats a background resource of 0
     * as no background.
     */
    private int resourceId;

    public EmptyCell(String data) {
        super(data);
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        holder.setText(R.id.hint_text, mData);
        holder.getImageView(R.id.empty_image)
                .setBackgroundResource(resourceId);
    }

    public void setDrawableResource(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public int getItemType() {
        return R.layout.cell_empty;
    }
}
