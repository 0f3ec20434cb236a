/*
 * Binds a list to a RecyclerView with one row layout, inflating each row, scaling it with
 * AutoUtils and handing it to the subclass's convert. When the list is null or empty and
 * setEmptyLayout gave a non-zero layout, a single empty row is shown instead; it gets no click
 * handling and is never passed to convert. Click and long-click listeners are set once per created
 * row and resolve the item at click time.
 */
package com.common.util.adapter.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.util.adapter.ViewHolder;
import com.common.util.util.AutoUtils;

import java.util.List;

/**
 * RecyclerView adapter over a list of items, one row layout for all of them (sized like the screens
 * by AutoUtils). notifyData replaces
 * the list. With no items and an empty layout set, one row of that layout is shown.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 1;

    protected Context mContext;
    /**
     * Held by reference, not copied; changes made to the list elsewhere show only after a notify
     * call.
     */
    protected List<T> mDataList;
    private int mItemLayoutId;
    private int mEmptyLayoutId;
    private OnItemClickListener<T> mOnItemClickListener;

    public CommonAdapter(Context context, int itemLayoutId, List<T> dataList) {
        this.mContext = context;
        this.mItemLayoutId = itemLayoutId;
        this.mDataList = dataList;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    public void notifyData(List<T> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    public void setEmptyLayout(int layoutId) {
        this.mEmptyLayoutId = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    private boolean isEmpty() {
        return mDataList == null || mDataList.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (isEmpty()) {
            // An empty list with an empty layout set gives one row of type TYPE_EMPTY at position
            // 0; without one, zero rows.
            return mEmptyLayoutId != 0 ? 1 : 0;
        }
        return mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_EMPTY ? mEmptyLayoutId : mItemLayoutId;
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        AutoUtils.auto(view);
        final ViewHolder holder = new ViewHolder(view);
        if (viewType == TYPE_ITEM) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so a row moved or reused since binding
                    // reports its current item; NO_POSITION, which a row has while it has no place
                    // in the data, drops the click.
                    int position = holder.getAdapterPosition();
                    if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(parent, v, mDataList.get(position), position);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        return mOnItemClickListener.onItemLongClick(parent, v, mDataList.get(position), position);
                    }
                    // Returning false leaves the long click unconsumed when no listener is set.
                    return false;
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The empty row's type keeps convert from reading an item that does not exist.
        if (getItemViewType(position) == TYPE_ITEM) {
            convert(holder, mDataList.get(position), position);
        }
    }
}
