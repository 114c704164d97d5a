/*
 * Renders the Head row from one view passed in through addHead, wrapped by the shared
 * createItemView. Binding does nothing because the row carries no data.
 */
package com.leo.baseui.mutiType.list.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leo.baseui.mutiType.list.model.Head;

public class HeadProvider extends HeadFootProvider<Head, HeadProvider.HeaderHolder> {

    private View headerView;

    @NonNull
    @Override
    protected HeaderHolder onCreateViewHolder(@NonNull LayoutInflater inflater,@NonNull ViewGroup parent) {
        // addHead must have run first. createItemView moves the same view into each new holder.
        return new HeaderHolder(createItemView(parent.getContext(), headerView));
    }

    @Override
    protected void onBindViewHolder(@NonNull HeaderHolder holder, @NonNull Head head) {
    }

    /**
     * ListAdapter2.addHead stores the view here before notifying the list about position 0.
     */
    public void addHead(View headerView){
        this.headerView = headerView;
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder{

        HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
