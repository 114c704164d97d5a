/*
 * Shop list reply with a total count and, for each shop, owner, logo, name, id and time strings;
 * StoreModel reuses ShopListBean for its model field.
 */
package com.galrevel.app.main.model.order;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class AllShopModel extends BaseModel {

    public int total;
    public List<ShopListBean> shopList;

    public static class ShopListBean {
        public String startTime;
        public String ownerId;
        public String shopLogo;
        public String shopName;
        public String ownerName;
        public String shopId;
        public String endTime;
    }
}
