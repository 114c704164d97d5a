/*
 * Renders Foot rows from one view handed in through addFooter, which createItemView wraps in a
 * full-width RelativeLayout. Binding does nothing because the row carries no data.
 */
package com.leo.baseui.mutiType.list.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.leo.baseui.mutiType.list.model.Foot;

public class FootProvider extends HeadFootProvider<Foot, FootProvider.FooterHolder> {


    private View footer;

    @NonNull
    @Override
    protected FooterHolder onCreateViewHolder(@NonNull LayoutInflater inflater,@NonNull ViewGroup parent) {
        // addFooter must have run first. Every new holder reuses the same footer view, which
        // createItemView detaches from its previous parent.
        return new FooterHolder(createItemView(parent.getContext(), footer));
    }

    @Override
    protected void onBindViewHolder(@NonNull FooterHolder holder, @NonNull Foot foot) {
    }

    /**
     * Only holders created after this call get the new view, since onCreateViewHolder reads the
     * field when it builds a holder.
     */
    public void addFooter(View footer){
        this.footer = footer;
    }

    public static class FooterHolder extends RecyclerView.ViewHolder{

        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
