/*
 * Row provider for a ShopListBean item that inflates row_main_goods and binds no data.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrevel.R;
import com.galrevel.app.main.model.order.AllShopModel;
import com.leo.baseui.mutiType.base.ItemViewProvider;

public class MainGoodsProvider extends ItemViewProvider<AllShopModel.ShopListBean, MainGoodsProvider.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_main_goods, parent, false);
        return new ViewHolder(root);
    }

    /**
     * Nothing from mainGoods is read, so every row shows the layout as it was inflated.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull AllShopModel.ShopListBean mainGoods) {
    }
    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
