/*
 * Binds one order to a row card: timeline marks, time text, contact line, a nested list of cart
 * lines and a send button. In send mode the row is green with a countdown and an enabled button.
 * Otherwise it is grey, shows the order date and hides the button. Pressing the button disables it
 * and hands an id to Callback, which FragmentOrderList implements by posting the status and
 * reloading.
 */
package com.galrevel.app.manager.order.provider;

import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.manager.order.adapter.ContentAdapter;
import com.galrevel.app.manager.order.model.OrderModel;
import com.galrevel.app.utils.AppUtilsKt;
import com.leo.baseui.mutiType.base.ItemViewProvider;

public class OrderListBeanProvider extends ItemViewProvider<OrderModel.OrderListBean, OrderListBeanProvider.ViewHolder> {

    /**
     * Fixed for the provider's lifetime; FragmentOrderList passes true for list type 0.
     */
    private boolean mIsSend;
    private Callback mCallback;

    /**
     * Receives the orderId under the business type, otherwise the first cart line's ShipOrderId.
     */
    public interface Callback {
        void onSend(String id);
    }

    private AlertDialog mAlertDialog;

    public OrderListBeanProvider(boolean isSend, Callback callback) {
        mIsSend = isSend;
        mCallback = callback;
    }


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_order_list_bean_manager, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull OrderModel.OrderListBean orderListBean) {
        // Each branch sets the colours, time text and button state, because a recycled holder may
        // carry the other mode's look.
        if (mIsSend) {
            holder.btSend.setVisibility(View.VISIBLE);
            // Re-enables the button if an earlier press disabled it before the holder was rebound.
            holder.btSend.setEnabled(true);
            holder.viewTop.setBackgroundDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_green_circle));
            holder.viewBottom.setBackgroundDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_green_circle));
            holder.viewDot.setBackgroundDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_green_dot_line));

            // minutes left of a 10-minute window counted from the payment time (in seconds)
            long time = System.currentTimeMillis() / 1000 - orderListBean.payDate;
            // Example: paid 450 s ago gives 450 / 60f = 7.5, and 10 − 7.5 = 2.5 truncates to 2, so
            // the text reads 2 minutes. At 630 s the value is −0.5, which truncates to 0, so "已超时"
            // appears only past 11 minutes.
            int leftTime = (int) (10 - (time / 60f));
            holder.tvTime.setText(leftTime < 0 ? "已超时" : "剩余时间 " + leftTime + "分钟");
            holder.tvTime.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.common_green));
            holder.tvTime.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.getResources().getDrawable(R.drawable.ic_manager_time), null, null, null);

        } else {
            holder.viewTop.setBackgroundDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_grey_circle));
            holder.viewBottom.setBackgroundDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_grey_circle));
            holder.viewDot.setBackgroundDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.shape_grey_dot_line));
            holder.tvTime.setText(orderListBean.orderDate);
            holder.tvTime.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.textSend));
            // Clears the clock icon the send branch may have left on a recycled view.
            holder.tvTime.setCompoundDrawables(null, null, null, null);
            holder.btSend.setVisibility(View.GONE);
        }

        // Example: address "Room 3", name "Li", phone "123" gives "Room 3   Li  123".
        if (orderListBean.address != null) {
            holder.tvAddress.setText(orderListBean.address.contactAddress + "   " + orderListBean.account.UserName +
                    "  " + orderListBean.account.MobilePhone);
        } else {
            holder.tvAddress.setText("");
        }

        // The nested list redraws with this order's cart lines.
        holder.mContentAdapter.setData(orderListBean.shoppingCartList);

        // A new listener is set on each bind so it captures the order currently shown.
        holder.btSend.setOnClickListener(v -> {
            // Disabling the button at once blocks repeat presses until the reload rebinds the row.
            holder.btSend.setEnabled(false);
            mCallback.onSend(AppUtilsKt.isTypeBusine() ? orderListBean.orderId : orderListBean.shoppingCartList.get(0).ShipOrderId);
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rlContent;
        private TextView tvTime;
        private TextView tvAddress;
        private Button btSend;
        private ContentAdapter mContentAdapter;
        private View viewDot, viewBottom, viewTop;

        ViewHolder(View itemView) {
            super(itemView);
            // The nested list and its adapter are built once per holder; binding only swaps the
            // data.
            rlContent = (RecyclerView) itemView.findViewById(R.id.rlContent);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            btSend = (Button) itemView.findViewById(R.id.btSend);
            viewDot = itemView.findViewById(R.id.viewDot);
            viewBottom = itemView.findViewById(R.id.viewBottom);
            viewTop = itemView.findViewById(R.id.viewTop);
            rlContent.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            mContentAdapter = new ContentAdapter();
            rlContent.setAdapter(mContentAdapter);
        }
    }

}
