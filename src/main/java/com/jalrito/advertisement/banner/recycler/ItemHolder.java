/*
 * Keeps the item view typed as V, so adapters reach it without a cast.
 */
package com.jalrito.advertisement.banner.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one item view of an ItemAdapter.
 */
public class ItemHolder<V extends View> extends RecyclerView.ViewHolder {
    /**
     * Same object as itemView.
     */
    private final V view;

    public ItemHolder(V itemView) {
        super(itemView);
        this.view = itemView;
    }

    public V getItemView() {
        return view;
    }
}
