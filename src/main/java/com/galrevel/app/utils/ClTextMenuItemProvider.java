/*
 * Supplies a toolbar menu item's custom action view: the item's title as centred text inside a
 * frame styled as an action button, with a text colour that changes while pressed. The static
 * helpers later find that text as child 0 of the item's action view to update its title or colour.
 * ToolbarUtils adds click handling to these views, because a custom action view takes the taps
 * itself.
 */
package com.galrevel.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrevel.R;
import com.leo.utils.DipUtils;

public class ClTextMenuItemProvider extends ActionProvider {
    public ClTextMenuItemProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // Returns null because the view is built in the MenuItem overload below, which can read
        // the item's title.
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateActionView(MenuItem forItem) {
        FrameLayout group = new FrameLayout(getContext(), null, R.attr.actionButtonStyle);
        AppCompatTextView textView = new AppCompatTextView(getContext(), null, R.attr.actionMenuTextAppearance);
        FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp.gravity = Gravity.CENTER;

        textView.setLayoutParams(textLp);
        textView.setText(forItem.getTitle());
        // The padding is 8dp on the left and right and 2dp on the top and bottom, all derived from
        // one 2dp pixel value.
        int twoDP = DipUtils.dip2px(2);
        textView.setPadding(twoDP * 4, twoDP, twoDP*4, twoDP);
        textView.setTextColor(createTextColorStateList());
        group.addView(textView);
        return group;
    }

    @Override
    public boolean onPerformDefaultAction() {
        // Returning true reports the default action as handled, so the menu does not act on the
        // item further.
        return true;
    }

    private ColorStateList createTextColorStateList() {
        // Both colours are packed ARGB ints given as signed decimals.
        int pressed = -2236963;
        int normal = -15224577;
        int[] colors = {pressed, normal};
        // A ColorStateList uses the first entry whose states match, and the empty set matches
        // every state, so the pressed entry must come first.
        int[][] states = {{android.R.attr.state_pressed}, {}};
        return new ColorStateList(states, colors);
    }

    private Drawable createBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(DipUtils.dip2px(10));
        gd.setStroke(DipUtils.dip2px(1), Color.WHITE);
        gd.setColor(Color.TRANSPARENT);
        return gd;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);
    }

    public static void setTitle(MenuItem item) {
        View actionView = MenuItemCompat.getActionView(item);
        if (actionView != null && actionView instanceof ViewGroup) {
            // This expects the layout built in onCreateActionView, where the text view is the
            // frame's only child.
            TextView textview = (TextView) ((ViewGroup) actionView).getChildAt(0);
            if (textview != null) textview.setText(item.getTitle());
        }
    }

    public static void setTitleColor(MenuItem item, int color) {
        View actionView = MenuItemCompat.getActionView(item);
        if (actionView != null && actionView instanceof ViewGroup) {
            TextView textview = (TextView) ((ViewGroup) actionView).getChildAt(0);
            if (textview != null) textview.setTextColor(color);
        }
    }
}
