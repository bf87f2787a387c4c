package com.jalrito.advertisement.banner.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the content adapters that AdRecyclerAdapter wraps: subclasses make a plain item view,
 * which this base wraps in an ItemHolder.
 */
public abstract class ItemAdapter<T, V extends View> extends RecyclerView.Adapter<ItemHolder<V>> {

    @Override
    public final ItemHolder<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder<>(onCreateItemView(parent, viewType));
    }

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    public abstract T getItem(int position);
}
