/*
 * Base for list rows that each wrap one data item, inflating the row view and offering an empty
 * releaseResource.
 */
package com.ralretra.dualmessengerlite.LanChat.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRvCell<T> implements Cell {
    public T mData;

    public BaseRvCell(T data) {
        mData = data;
    }

    @Override
    public BaseRvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is inflated as a layout resource id, which matches the layout ids the cells
        // return from getItemType.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new BaseRvViewHolder(view);
    }

    @Override
    public void releaseResource() {

    }
}
