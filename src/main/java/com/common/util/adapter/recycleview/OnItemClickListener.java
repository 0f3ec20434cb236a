/*
 * Click and long-click callbacks for one item, giving its parent, view, data model and position.
 */
package com.common.util.adapter.recycleview;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {
    void onItemClick(ViewGroup parent, View view, T dataModel, int position);
    boolean onItemLongClick(ViewGroup parent, View view, T dataModel, int position);
}
