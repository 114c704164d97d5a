/*
 * Lists the cart lines of one order, one row per line, showing the product name and quantity.
 * setData swaps in the list and redraws all rows. getItemCount treats a null list as empty, so the
 * adapter can be attached before any data arrives.
 */
package com.galrevel.app.manager.order.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.manager.order.model.OrderModel;

import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list by reference and stays null until setData is called.
     */
    private List<OrderModel.OrderListBean.ShoppingCartListBean> mShoppingCartListBeans;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contnet, parent, false));

    }

    public void setData(List<OrderModel.OrderListBean.ShoppingCartListBean> shoppingCartListBeanList) {
        mShoppingCartListBeans = shoppingCartListBeanList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderModel.OrderListBean.ShoppingCartListBean shoppingCartListBean = mShoppingCartListBeans.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Only the name view is filled. For example, product "Tea" with Quantity 2 shows "Tea
        // x2". Product must be non-null here.
        viewHolder.tvName.setText(shoppingCartListBean.Product.productName + "  x" + shoppingCartListBean.Quantity);
    }

    @Override
    public int getItemCount() {
        return mShoppingCartListBeans == null ? 0 : mShoppingCartListBeans.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvNum;
        TextView tvPrice;

        public ViewHolder(View view) {
            super(view);
            // The name view is looked up under the tvTitle id.
            tvName = (TextView) view.findViewById(R.id.tvTitle);
            tvNum = (TextView) view.findViewById(R.id.tvNum);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        }
    }


}
