package com.leo.baseui.mutiType.base;

import java.util.ArrayList;

/**
 * List of adapter items of any type. Each item's class selects its ItemViewProvider.
 */
public class Items extends ArrayList<Object> {

    public Items() {
        super();
    }
}
