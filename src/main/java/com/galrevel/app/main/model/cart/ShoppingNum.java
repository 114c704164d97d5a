/*
 * Cart count reply; shoppingcartCount holds the number alongside the shared status fields.
 */
package com.galrevel.app.main.model.cart;

import com.galrevel.app.main.model.BaseModel;

public class ShoppingNum extends BaseModel {

    /**
     * shoppingcartCount : 0
     */

    public int shoppingcartCount;
}
