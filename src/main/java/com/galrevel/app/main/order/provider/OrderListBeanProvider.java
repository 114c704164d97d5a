/*
 * Binds an order summary row for one order: it takes the picture and name of the first product,
 * the order's total amount, and a status label. Status 1 gives a highlighted label that opens the
 * order screen for that orderId. The other known statuses only change the label text.
 */
package com.galrevel.app.main.order.provider;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.model.order.MyOrderModel;
import com.galrevel.app.main.order.OrderActivity;
import com.leo.baseui.mutiType.base.ItemViewProvider;
import com.leo.imageloader.ImageConfig;
import com.leo.imageloader.ImageLoader;
import com.leo.utils.CheckUtils;

public class OrderListBeanProvider extends ItemViewProvider<MyOrderModel.OrderListBean, OrderListBeanProvider.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_order_list_bean, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull MyOrderModel.OrderListBean orderListBean) {
        // Orders with no products are skipped entirely, so a recycled holder keeps the previous
        // order's content.
        if (CheckUtils.isNotEmpty(orderListBean.productList)){
            // Only the first product stands for the whole order.
            MyOrderModel.OrderListBean.ProductListBean productListBean = orderListBean.productList.get(0);
            ImageLoader.displayImage(holder.itemView.getContext(),new ImageConfig.Builder()
                    .url(CheckUtils.isEmpty(productListBean.images)?null:productListBean.images.get(0).imgPath)
                    .into(holder.ivLogo)
                    .build());
            holder.tvTitle.setText(productListBean.productName);
            // The price is the order's total amount, not the product's price.
            holder.tvPrice.setText("¥"+orderListBean.amount);
            // These resets come first because holders are recycled; otherwise a row reused from a
            // status 1 order would stay green and clickable.
            holder.tvStatus.setOnClickListener(null);
            holder.tvStatus.setBackgroundColor(Color.WHITE);
            holder.tvStatus.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.bgNormal));
            // Status 1 is green and clickable, and it opens the order screen for this orderId.
            // Status 2 is what the app reports after paying. Any other value keeps the previous text.
            if (orderListBean.orderStatus==1) {
                holder.tvStatus.setText("等待买家付款");
                holder.tvStatus.setTextColor(Color.WHITE);
                holder.tvStatus.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.common_green));
                holder.tvStatus.setOnClickListener((View v)->{
                    // The cast assumes the label's context is an Activity.
                    OrderActivity.start((Activity) v.getContext(),orderListBean.orderId);
                });
            }else if (orderListBean.orderStatus==2){
                holder.tvStatus.setText("买家已经付款");
            }else if (orderListBean.orderStatus==3){
                holder.tvStatus.setText("买家已经付款");
            }else if (orderListBean.orderStatus==4){
                holder.tvStatus.setText("已关闭");
            }else if (orderListBean.orderStatus==5){
                holder.tvStatus.setText("订单已完成");
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivLogo;
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tvStatus;

        ViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
        }
    }
}
