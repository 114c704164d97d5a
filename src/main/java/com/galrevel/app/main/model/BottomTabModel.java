/*
 * Bottom tab list reply; each entry carries a logo, id, path and display name as strings.
 */
package com.galrevel.app.main.model;

import java.util.List;

public class BottomTabModel extends BaseModel {

    public List<TitleTypeListBean> titleTypeList;

    public static class TitleTypeListBean {
        public String typeLogo;
        public String typeId;
        public String typePath;
        public String typeName;
    }
}
