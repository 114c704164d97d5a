/*
 * Address list reply whose entries hold the district, school, dorm and contact details of one
 * delivery address.
 */
package com.galrevel.app.main.model.address;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class AddressListModel extends BaseModel {

    public List<AddressListBean> addressList;

    public static class AddressListBean {
        public String districtId;
        /**
         * The name and dorm fields start as empty strings, so text built from them shows nothing
         * rather than null when they are unset.
         */
        public String districtName = "";
        public String schoolId;
        public String schoolName = "";
        public String dorm = "";
        public String id;
        public String accountId;
        public String contactAddress;
        public String contactName;
        public String contactMobile;
        public boolean gender;//  0 男 1 女

        /**
         * Equality uses id alone: two entries with the same id but different contacts are equal,
         * and two entries with null ids are equal too.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AddressListBean that = (AddressListBean) o;

            return id != null ? id.equals(that.id) : that.id == null;

        }

        @Override
        public int hashCode() {
            // Matches equals by hashing only id, giving 0 for a null id.
            return id != null ? id.hashCode() : 0;
        }

        /**
         * 性别：男，接受status=0
         * 性别：女，接受status=1
         */
        public int status;
    }
}
