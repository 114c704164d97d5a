/*
 * Account profile response wrapping one bean: full name, gender flag, avatar, member flag and
 * member date as a long.
 */
package com.galrevel.app.main.model.user;

import com.galrevel.app.main.model.BaseModel;

public class UserModel extends BaseModel {

    public AccountInfoBean accountInfo;


    public static class AccountInfoBean {
        public String FullName;
        public boolean Gender;
        public String Avatar;
        public boolean IsAssociator;
        public long AssociatorDate;
    }
}
