package com.leo.baseui.mutiType.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Creates and binds the rows of one item class.
 *
 * @param <T>  the item class
 * @param <VH> the holder of its rows
 */
public abstract class ItemViewProvider<T, VH extends RecyclerView.ViewHolder> {

    /**
     * The adapter this provider was last registered with. Set by MultiTypeAdapter.register.
     */
    protected MultiTypeAdapter adapter;

    @NonNull
    protected abstract VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

    protected abstract void onBindViewHolder(@NonNull VH holder, @NonNull T t);
}
