package com.galrevel.app.address.model;

import com.galrevel.app.main.model.BaseModel;

public class DefaultSelectModel extends BaseModel {

    /**
     * Null when the user has no default address yet; an id of "0" means the same.
     */
    public DefaultAddressBean defaultAddress;

    public static class DefaultAddressBean {
        public String id;
        public String contactAddress;
        public String contactName;
        public String contactMobile;
        public String dormId;
        public String dorm;
        public String districtId;
        public String districtName;
        public String buildinglId;
        public String buildingName;
        public String schoolId;
        public String schoolName;
        public boolean gender;
    }
}
