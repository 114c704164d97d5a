/*
 * Turns one coupon bean into a row_coupon list row: the holder looks up its four views once, and
 * binding fills in the title, a ¥ price and a validity line built from Quantity and Unit.
 */
package com.galrevel.app.main.member.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.model.member.CouponModel;
import com.leo.baseui.mutiType.base.ItemViewProvider;

public class CouponProvider extends ItemViewProvider<CouponModel.CouponsListBean, CouponProvider.ViewHolder> {


    /**
     * Holds the views found in row_coupon so that binding does not search the layout again for
     * each item.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvPrice;
        TextView tvTime;
        Button btBuy;

        ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            btBuy = (Button) view.findViewById(R.id.btBuy);
        }
    }

    @NonNull
    @Override
    protected CouponProvider.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_coupon, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull CouponModel.CouponsListBean coupon) {
        holder.btBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.tvTitle.setText(coupon.Description);
        // Price is a float, so a price of 10 shows as ¥10.0.
        holder.tvPrice.setText("¥" + coupon.Price);
        // The text is 有效期 (validity) followed by Quantity and a unit word; Quantity 1 with Unit 2
        // gives 有效期1月.
        holder.tvTime.setText("有效期" + coupon.Quantity + getTime(coupon.Unit));
    }

    /**
     * Unit 2 maps to 月 (month), 3 to 年 (year), and every other value, 0 and 1 included, to 天
     * (day).
     */
    private String getTime(int type) {
        return type == 2 ? "月" : type == 3 ? "年" : "天";
    }
}
