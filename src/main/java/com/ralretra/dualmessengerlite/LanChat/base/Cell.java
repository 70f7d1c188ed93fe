/*
 * Contract for a list row: view type, holder creation, binding and resource release.
 */
package com.ralretra.dualmessengerlite.LanChat.base;

import android.view.ViewGroup;

public interface Cell {
    int getItemType();

    void releaseResource();

    void onBindViewHolder(BaseRvViewHolder holder, int position);

    BaseRvViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
}
