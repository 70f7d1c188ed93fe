package com.ralretra.dualmessengerlite.LanChat.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of cells. Each cell gives its layout id as the view type, creates its own
 * view holder and binds it.
 */
public class BaseRvAdapter<T extends Cell> extends RecyclerView.Adapter<BaseRvViewHolder> {

    private final List<T> data = new ArrayList<>();

    /**
     * The last cell seen for each view type, which creates the holders of that type.
     */
    private final SparseArray<T> typeCells = new SparseArray<>();

    @Override
    public int getItemViewType(int position) {
        T cell = data.get(position);
        typeCells.put(cell.getItemType(), cell);
        return cell.getItemType();
    }

    @Override
    public BaseRvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typeCells.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        data.get(position).onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void add(T cell) {
        data.add(cell);
        notifyItemInserted(data.size() - 1);
    }

    /**
     * Does nothing for null or a cell that is not in the list.
     */
    public void remove(T cell) {
        int index = cell == null ? -1 : data.indexOf(cell);
        if (index < 0)
            return;
        data.remove(index).releaseResource();
        notifyItemRemoved(index);
    }

    public void remove(int start, int count) {
        if (count <= 0)
            return;
        List<T> removed = data.subList(start, start + count);
        for (T cell : removed) {
            cell.releaseResource();
        }
        removed.clear();
        notifyItemRangeRemoved(start, count);
    }

    public void clear() {
        for (T cell : data) {
            cell.releaseResource();
        }
        data.clear();
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }
}
