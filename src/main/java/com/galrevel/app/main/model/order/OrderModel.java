/*
 * Pre-order reply: preOrder bundles the cart lines being checked out, their total in amoutTotal
 * and the default delivery address.
 */
package com.galrevel.app.main.model.order;

import com.galrevel.app.main.model.BaseModel;
import com.galrevel.app.main.model.address.AddressListModel;
import com.galrevel.app.main.model.cart.CartListModel;

import java.util.List;

public class OrderModel extends BaseModel {

    public PreOrderBean preOrder;

    public static class PreOrderBean {

        public List<ShoppingCartListBean> shoppingCartList;
        /**
         * amoutTotal is a float, so cent amounts may carry rounding error when summed or printed.
         */
        public float amoutTotal;
        /**
         * Reuses the address list bean, so its id-only equality applies when comparing with
         * entries from AddressListModel.
         */
        public AddressListModel.AddressListBean defaultAddress;

        /**
         * Has the same fields as CartListModel.ShoppingcartListBean but no equals or hashCode, so
         * two instances compare by identity only.
         */
        public static class ShoppingCartListBean {
            /**
             * OrderId : null
             * AccountId : null
             * CartId : L91608302353198446571959
             * Product : {"saleStatus":1,"suppliersId":null,"productAttribute":null,"description":null,"marketPrice":1.5,"productCode":null,"images":null,"brand":null,"productType":null,"addedDate":"2016-06-07T15:30:46","productId":"N16070401533361687382262","productName":"得力 A4打印纸 80g 500张/包","shortDescription":null,"unit":null}
             * Amount : 0
             * Quantity : 1
             * ProductId : N16070401533361687382262
             * ShopId : 10000001
             * CreateTime : 2016-08-28T23:53:31
             * UpdateTime : 2016-08-28T23:53:31
             */

            public Object OrderId;
            public Object AccountId;
            public String CartId;
            public ProductBean Product;
            public float Amount;
            public int Quantity;
            public String ProductId;
            public int ShopId;
            public String CreateTime;
            public String UpdateTime;

            /**
             * Close to CartListModel's ProductBean, but images is Object here rather than String,
             * so code written for one cannot read the other unchanged.
             */
            public static class ProductBean {
                /**
                 * saleStatus : 1
                 * suppliersId : null
                 * productAttribute : null
                 * description : null
                 * marketPrice : 1.5
                 * productCode : null
                 * images : null
                 * brand : null
                 * productType : null
                 * addedDate : 2016-06-07T15:30:46
                 * productId : N16070401533361687382262
                 * productName : 得力 A4打印纸 80g 500张/包
                 * shortDescription : null
                 * unit : null
                 */

                public int saleStatus;
                public Object suppliersId;
                public Object productAttribute;
                public Object description;
                public float marketPrice;
                public Object productCode;
                public Object images;
                public Object brand;
                public Object productType;
                public String addedDate;
                public String productId;
                public String productName;
                public Object shortDescription;
                public Object unit;
            }
        }
    }
    /**
     * A non-static inner class, so creating one needs an enclosing OrderModel instance; its list
     * uses the CartListModel bean type, not ShoppingCartListBean above.
     */
    public class PreOrder {
        public List<CartListModel.ShoppingcartListBean> shoppingCartList;
    }
}
