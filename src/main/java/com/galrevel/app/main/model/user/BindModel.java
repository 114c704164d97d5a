/*
 * Holds the account-binding response: one model bean with a bound value and a bound flag for each
 * of three external accounts.
 */
package com.galrevel.app.main.model.user;

import com.galrevel.app.main.model.BaseModel;

public class BindModel extends BaseModel {

    public ModelBean model;
    public static class ModelBean{

        public Object bindedAliPay;
        public Object bindedQQ;
        public String bindedWeiXin;
        public boolean IsBindedWeiXin;
        public boolean IsBindedAliPay;
        public boolean IsBindedQQ;
    }
}
