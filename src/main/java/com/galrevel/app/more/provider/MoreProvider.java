/*
 * Binds each MoreModel item in a list into a row_more cell that shows either the member-centre
 * entry or the express-pickup entry. The choice depends only on whether the item directly follows
 * another MoreModel in the adapter's items. Each choice sets its own icon, title and click target,
 * which starts NewMemberActivity or ExpressActivity.
 */
package com.galrevel.app.more.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.more.model.MoreModel;
import com.galrevel.app.more.ui.ExpressActivity;
import com.galrevel.app.more.ui.NewMemberActivity;
import com.leo.baseui.mutiType.base.ItemViewProvider;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

public class MoreProvider extends ItemViewProvider<MoreModel, MoreProvider.ViewHolder> {
    @NonNull
    @Override
    protected MoreProvider.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.row_more, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull MoreProvider.ViewHolder holder, @NonNull MoreModel more) {
        // The cells are numbered by their order among the MoreModel items, not by adapter
        // position: the banner row can be inserted ahead of them after they are first bound.
        Items items = ((ListAdapter2) adapter).getItems();
        // indexOf matches by equals, which MoreModel inherits from Object, so it finds this exact
        // instance. With items [banner, moreA, moreB], moreA follows the banner and gets 1
        // (member), and moreB follows moreA and gets 2 (express). A MoreModel at index 0 also gets
        // 1.
        int position = items.indexOf(more) > 0 && items.get(items.indexOf(more) - 1) instanceof MoreModel ? 2 : 1;
        if (position == 1) {
            holder.ivLogo.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.ic_more_member));
            holder.tvTitle.setText("会员中心");
            // The listener is set on every bind because holders are recycled and may last have
            // been bound to the other entry.
            holder.itemView.setOnClickListener(v -> {
                NewMemberActivity.start(holder.itemView.getContext());
            });
        } else if (position == 2) {
            holder.ivLogo.setImageDrawable(holder.itemView.getContext().getResources().getDrawable(R.drawable.ic_more_express));
            holder.tvTitle.setText("代取快递");
            holder.itemView.setOnClickListener(v -> {
                ExpressActivity.start(holder.itemView.getContext());
            });
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        ImageView ivLogo;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
        }
    }
}
