/*
 * Market header reply listing category entries, each with a logo path, id, path and display name.
 */
package com.galrevel.app.main.model.market;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class MarketHead extends BaseModel {


    /**
     * titleTypeList : [{"typeLogo":"Portal/titletype/typelogo110920160512c7627745ce464d479069ad6628a86f4f.jpg","typeId":"18","typePath":"","typeName":"休闲零食"},{"typeLogo":"","typeId":"22","typePath":"","typeName":"哒啦OK热销"}]
     */

    public List<TitleTypeListBean> titleTypeList;

    /**
     * Has the same fields as BottomTabModel.TitleTypeListBean but is a separate class, so neither
     * can be passed where the other is expected.
     */
    public static class TitleTypeListBean {
        /**
         * typeLogo : Portal/titletype/typelogo110920160512c7627745ce464d479069ad6628a86f4f.jpg
         * typeId : 18
         * typePath :
         * typeName : 休闲零食
         */

        public String typeLogo;
        public String typeId;
        public String typePath;
        public String typeName;
    }
}
