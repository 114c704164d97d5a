/*
 * Shows a fixed header row for a HeadModel item, inflating row_head; nothing is bound from the
 * model.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevel.R;
import com.galrevel.app.main.model.HeadModel;
import com.leo.baseui.mutiType.base.ItemViewProvider;

public class HeadProvider extends ItemViewProvider<HeadModel, HeadProvider.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_head, parent, false);
        return new ViewHolder(root);
    }

    /**
     * Left empty, so the header looks the same whatever the HeadModel holds.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull HeadModel head) {
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
