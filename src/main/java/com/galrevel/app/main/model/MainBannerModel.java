/*
 * Banner list reply; each entry holds a link Url, an image path and an int DisplayIndex.
 */
package com.galrevel.app.main.model;

import java.util.List;

public class MainBannerModel extends BaseModel {

    public List<ListBean> list;

    public static class ListBean {
        public String Url;
        public int DisplayIndex;
        public String ImagePath;
    }
}
