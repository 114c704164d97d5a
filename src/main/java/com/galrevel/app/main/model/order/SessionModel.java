/*
 * List of selectable sessions, each an attribute id and name, plus selectPos marking which entry
 * is chosen.
 */
package com.galrevel.app.main.model.order;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class SessionModel extends BaseModel {

    /**
     * attributeList : [{"attributeId":"S8544c600a62b45c8afd8","attributeName":"深夜场"},{"attributeId":"S40c52001e97f41e8ba05","attributeName":"午夜下单"},{"attributeId":"S7063f038a8a2432ba5eb","attributeName":"夜场"},{"attributeId":"S21c037e9de504d14818f","attributeName":"月夜场"}]
     */
    public int selectPos = 0;
    /**
     * selectPos starts at 0, which names the first entry; no such entry exists when this list is
     * empty or null.
     */
    public List<AttributeListBean> attributeList;

    public static class AttributeListBean {
        /**
         * attributeId : S8544c600a62b45c8afd8
         * attributeName : 深夜场
         */

        public String attributeId;
        public String attributeName;
    }
}
