/*
 * Shopping cart reply; each entry pairs a cart line (quantity, amount, timestamps as strings) with
 * a nested snapshot of its product.
 */
package com.galrevel.app.main.model.cart;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class CartListModel extends BaseModel {

    public List<ShoppingcartListBean> shoppingcartList;

    public static class ShoppingcartListBean {
        public Object OrderId;
        public int ShopId;
        public Object AccountId;
        public String CartId;
        public String ProductId;
        public int Quantity;
        public String CreateTime;
        public String UpdateTime;
        public float Amount;
        public ProductBean Product;

        /**
         * Lines are equal when their CartId matches, whatever the quantity or product, so list
         * lookups and removals find a line by cart id alone; null CartIds match each other.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ShoppingcartListBean that = (ShoppingcartListBean) o;

            return CartId != null ? CartId.equals(that.CartId) : that.CartId == null;

        }

        @Override
        public int hashCode() {
            // Kept consistent with equals: hashes CartId only, and gives 0 when it is null.
            return CartId != null ? CartId.hashCode() : 0;
        }

        /**
         * Many product fields are typed Object, so readers must check the runtime type before
         * using them.
         */
        public static class ProductBean {
            public Object brand;
            public String productName;
            public Object shortDescription;
            public Object productType;
            public Object suppliersId;
            public Object description;
            public Object productAttribute;
            public String productId;
            public Object productCode;
            public float marketPrice;
            public Object unit;
            public String images;
            public String addedDate;
            public int saleStatus;
        }
    }
}
