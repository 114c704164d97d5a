/*
 * Inflates a menu into a GBToolbar and wires up the items whose action provider is a
 * ClTextMenuItemProvider. That provider's custom view takes the taps, so each such view gets a
 * click listener that fires the item through the toolbar's menu, as a normal item tap would.
 */
package com.galrevel.app.utils;

import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

import com.leo.baseui.toolbar.GBToolbar;

public class ToolbarUtils {
    public static void inflateMenu(final GBToolbar toolbar, int resId) {
        toolbar.inflateMenu(resId); //加载完菜单后

        int size = toolbar.getMenu().size();
        //循环遍历添加增加点击事件
        for (int i = 0; i < size; i++) {
            final MenuItem item = toolbar.getMenu().getItem(i);
            ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
            // Items without a provider keep their default click handling.
            if (actionProvider == null) continue;

            if (actionProvider instanceof ClTextMenuItemProvider) {
                // This expects the action view to exist once the menu is inflated; the listener is
                // set on it directly.
                View actionView = MenuItemCompat.getActionView(item);
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbar.getMenu().performIdentifierAction(item.getItemId(),0);
                    }
                });
            }
        }
    }
}
