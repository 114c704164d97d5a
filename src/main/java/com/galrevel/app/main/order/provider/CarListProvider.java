/*
 * Binds the cart summary row: it totals market price times quantity over every cart entry, shows
 * the sum, and opens the order screen on confirm. The quantity change from updateCartList is kept
 * in a field and only shows up in the total on the next bind, where that bean is written back into
 * the model's list.
 */
package com.galrevel.app.main.order.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.model.cart.CartListModel;
import com.galrevel.app.main.order.OrderActivity;
import com.leo.baseui.mutiType.base.ItemViewProvider;
import com.leo.utils.CheckUtils;

public class CarListProvider extends ItemViewProvider<CartListModel, CarListProvider.ViewHolder> {

    /**
     * Last bean passed to updateCartList; it stays null until that method is first called.
     */
    private CartListModel.ShoppingcartListBean mShoppingcartListBean;

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_car_list, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CartListModel carList) {
        if (CheckUtils.isNull(carList)||CheckUtils.isEmpty(carList.shoppingcartList)) {
            return;
        }
        // The match uses the list's contains and indexOf, so it depends on the bean's equals. The
        // matching slot then holds the updated bean, and its Quantity counts in the loop below.
        if (CheckUtils.isNotNull(mShoppingcartListBean)&&carList.shoppingcartList.contains(mShoppingcartListBean)) {
            carList.shoppingcartList.set(carList.shoppingcartList.indexOf(mShoppingcartListBean),mShoppingcartListBean);
        }
        // For example, entries at 30 × 2 and 15 × 1 give a price of 75, shown as "¥75".
        int price = 0;
        for (CartListModel.ShoppingcartListBean shoppingcartListBean : carList.shoppingcartList) {
            // A null entry or product adds nothing to the total.
            if (shoppingcartListBean==null||shoppingcartListBean.Product==null) {
                continue;
            }
            price += shoppingcartListBean.Product.marketPrice * shoppingcartListBean.Quantity;
        }
        holder.tvPrice.setText("¥" + price);
        holder.btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the button's context is an Activity.
                OrderActivity.start((Activity) view.getContext());
            }
        });
    }

    /**
     * Writes productNum into the passed bean itself, so the caller's object changes too. A null
     * bean throws at the next line. Nothing is redrawn until the row binds again.
     */
    public void updateCartList(CartListModel.ShoppingcartListBean shoppingcartListBean,int productNum){
        mShoppingcartListBean = shoppingcartListBean;
        mShoppingcartListBean.Quantity = productNum;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvPrice;
        Button btConfirm;

        ViewHolder(View itemView) {
            super(itemView);

            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            btConfirm = (Button) itemView.findViewById(R.id.btConfirm);
        }
    }
}
