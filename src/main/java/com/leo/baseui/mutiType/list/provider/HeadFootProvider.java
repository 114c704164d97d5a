/*
 * Base for the head and footer providers that turns a caller-supplied view into a RecyclerView
 * row. createItemView first detaches the view from any old parent, since a view can have only one
 * parent. It then places the view in a new RelativeLayout that fills the list's width and wraps
 * its height.
 */
package com.leo.baseui.mutiType.list.provider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.leo.baseui.mutiType.base.ItemViewProvider;

abstract class HeadFootProvider<T, H extends RecyclerView.ViewHolder> extends ItemViewProvider<T, H> {

    /**
     * Copies the given params into RelativeLayout params, keeping margins when the source carries
     * them.
     */
    public static RelativeLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof ViewGroup.MarginLayoutParams
                ? new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) p)
                : new RelativeLayout.LayoutParams(p);
    }

    View createItemView(Context context, View view) {
        if (view.getParent()!= null){
            ((ViewGroup)view.getParent()).removeView(view);
        }
        RelativeLayout relLay = new RelativeLayout(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        relLay.setLayoutParams(params);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        RelativeLayout.LayoutParams relLayoutParams = null;
        // Without params the view fills the width and wraps its height. With params, the width is
        // forced to MATCH_PARENT on that same params object and the height is kept, so 200 by
        // WRAP_CONTENT becomes MATCH_PARENT by WRAP_CONTENT.
        if (layoutParams == null) {
            relLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                relLayoutParams = generateLayoutParams(layoutParams);
            } else {
                relLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
            }
        }
        relLay.addView(view, relLayoutParams);
        return relLay;
    }

}
