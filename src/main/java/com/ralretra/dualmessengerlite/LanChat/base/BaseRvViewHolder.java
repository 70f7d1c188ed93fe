package com.ralretra.dualmessengerlite.LanChat.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * It is the common ViewHolder which also cached the view in it for less {@code findViewById} call.
 */
public class BaseRvViewHolder extends RecyclerView.ViewHolder {

    /**
     * Caches views by id for this holder's item view only.
     */
    private SparseArray<View> views;

    private View mItemView;

    public BaseRvViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<View>();
        this.mItemView = itemView;
    }

    /**
     * @return the item view of this holder
     */
    public View getItemView() {
        return mItemView;
    }

    /**
     * Retrieve view from {@link #views} if it was found, otherwise, cache it to {@link #views}
     *
     * @param id The view id that will be used to retrieved the view instance
     * @return a view specified by id
     * @see #getItemView()
     */
    public View getView(int id) {
        return retrieveView(id);
    }

    public TextView getTextView(int id) {
        return retrieveView(id);
    }

    public ImageView getImageView(int id) {
        return retrieveView(id);
    }

    public Button getButton(int id) {
        return retrieveView(id);
    }

    /**
     * Find view throughout the {@link #views}. When found cached it,
     * Otherwise, retrieve the specified view from instance of convertView as cached it.
     *
     * @param id The view id that will be used to retrieved the view instance
     * @param <V> Dynamic type, which means it can be any class that extend {@link View}
     * @return a view specified by id
     */
    protected <V extends View> V retrieveView(int id) {
        // A missing id stores null, which reads back as a miss, so findViewById runs again on
        // every later lookup.
        View retrievedView = views.get(id);
        if (retrievedView == null) {
            retrievedView = mItemView.findViewById(id);
            views.put(id, retrievedView);
        }
        // Unchecked cast: asking for the wrong view type throws ClassCastException at the caller,
        // not here.
        return (V) retrievedView;
    }

    /**
     * Both setText overloads throw if the id is not in the item view.
     */
    public void setText(int id, CharSequence text) {
        getTextView(id).setText(text);
    }

    public void setText(int id, int resId) {
        getTextView(id).setText(resId);
    }

    public Context getContext() {
        return mItemView.getContext();
    }


}
