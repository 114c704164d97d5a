/*
 * Shows membership plans as selectable rows and keeps the isSelect flag on at most the one row
 * that was clicked last. setDatas fills the adapter's own list. onBindViewHolder draws each plan's
 * description, price and selected state. A click on an unselected row reports its price and
 * position through VipCallback, moves the flag to that row, records selectPos and redraws the
 * list.
 */
package com.galrevel.app.more.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.model.member.MemberModel;
import com.leo.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

public class VipAdapter extends RecyclerView.Adapter {
    /**
     * Receives onSelect before the flags change, so during that call the previously chosen plan
     * still has isSelect set.
     */
    public VipCallback mVipCallback;
    /**
     * Starts at 0 and changes only when a row is clicked; setDatas does not reset it.
     */
    public int selectPos;
    private List<MemberModel.AssociatorListBean> mAssociatorListBeans = new ArrayList<>();

    public VipAdapter(VipCallback vipCallback) {
        mVipCallback = vipCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemberModel.AssociatorListBean associatorListBean = mAssociatorListBeans.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvTitle.setText(associatorListBean.Description);
        // The price is shown after a yuan sign, so a Price of 30.0f reads ¥30.0.
        viewHolder.tvContent.setText("¥" + associatorListBean.Price);
        viewHolder.rlItem.setSelected(associatorListBean.isSelect);
        viewHolder.itemView.setOnClickListener(view -> {
            // A click on the row that is already selected does nothing, so the callback fires only
            // when the choice changes.
            if (!associatorListBean.isSelect) {
                mVipCallback.onSelect(associatorListBean.Price,position);
                for (MemberModel.AssociatorListBean listBean : mAssociatorListBeans) {
                    // Bean equality decides which row gets the flag; if two beans compare equal,
                    // both end up selected.
                    if (listBean.equals(associatorListBean)) {
                        selectPos = position;
                        listBean.isSelect = true;
                    } else {
                        listBean.isSelect = false;
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAssociatorListBeans.size();
    }

    public void setDatas(List<MemberModel.AssociatorListBean> associatorList) {
        // An empty list is ignored, which leaves the previous plans on screen instead of clearing
        // them.
        if (CheckUtils.isNotEmpty(associatorList)) {
            mAssociatorListBeans.clear();
            mAssociatorListBeans.addAll(associatorList);
            notifyDataSetChanged();
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        RelativeLayout rlItem;


        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvContent = view.findViewById(R.id.tvContent);
            rlItem = view.findViewById(R.id.rlItem);
        }
    }

    public interface VipCallback{
        void onSelect(float price,int position);
    }
}
