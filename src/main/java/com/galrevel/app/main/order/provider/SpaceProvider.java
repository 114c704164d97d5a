/*
 * Supplies a list row that only inflates the fixed row_space layout and binds no data, letting a
 * SpaceModel item fill a gap between other rows.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevel.R;
import com.galrevel.app.main.model.SpaceModel;
import com.leo.baseui.mutiType.base.ItemViewProvider;

public class SpaceProvider extends ItemViewProvider<SpaceModel, SpaceProvider.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_space, parent, false);
        return new ViewHolder(root);
    }

    /**
     * Nothing is bound here: the row's look comes entirely from its layout, so the model's
     * contents are unused.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull SpaceModel space) {

    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
