/*
 * Shows one date row for an OrderDateModel. Its time is formatted with the year-month-day pattern
 * into a single text view.
 */
package com.galrevel.app.main.order.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevel.R;
import com.leo.baseui.mutiType.base.ItemViewProvider;
import com.leo.utils.DateUtils;

public class OrderDateProvider extends ItemViewProvider<OrderDateModel, OrderDateProvider.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_order_date, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull OrderDateModel orderDate) {
        // Only the pattern's date fields are shown, so two times on the same calendar day give the
        // same text.
        holder.tvDate.setText(DateUtils.getTimeString(orderDate.time,"yyyy-MM-dd"));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate;
        ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        }
    }
}
