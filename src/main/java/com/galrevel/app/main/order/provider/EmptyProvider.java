/*
 * Shows an empty-state row for an EmptyModel item, inflating row_empty with nothing to bind.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevel.R;
import com.galrevel.app.main.model.EmptyModel;
import com.leo.baseui.mutiType.base.ItemViewProvider;

public class EmptyProvider extends ItemViewProvider<EmptyModel, EmptyProvider.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_empty, parent, false);
        return new ViewHolder(root);
    }

    /**
     * The model is never read, so every EmptyModel item looks the same.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull EmptyModel empty) {
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
