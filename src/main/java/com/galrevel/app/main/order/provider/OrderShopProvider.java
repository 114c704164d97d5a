/*
 * Binds one line of a pre-order's cart list: product name, quantity and amount.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.model.order.OrderModel;
import com.leo.baseui.mutiType.base.ItemViewProvider;

public class OrderShopProvider extends ItemViewProvider<OrderModel.PreOrderBean.ShoppingCartListBean, OrderShopProvider.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_order_shop, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull OrderModel.PreOrderBean.ShoppingCartListBean orderShop) {
        // If Product is null, all three texts are left as a recycled holder had them.
        if (orderShop.Product!=null){
            holder.tvTitle.setText(orderShop.Product.productName);
            // A Quantity of 3 shows "x3". Amount is shown as given and is not worked out from the
            // quantity.
            holder.tvNum.setText("x"+orderShop.Quantity);
            holder.tvPrice.setText("¥"+orderShop.Amount);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvNum;
        private TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvNum = (TextView) itemView.findViewById(R.id.tvNum);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
        }
    }
}
