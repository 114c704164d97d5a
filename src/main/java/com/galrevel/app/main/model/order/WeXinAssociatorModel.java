/*
 * Membership payment reply whose payStr is an object of payment parameters (app and merchant ids,
 * nonce, signature, amount), not the plain string that AliPayModel uses.
 */
package com.galrevel.app.main.model.order;

import com.galrevel.app.main.model.BaseModel;

public class WeXinAssociatorModel extends BaseModel {

    public PayStrBean payStr;

    public static class PayStrBean {
        public String appid;
        public String body;
        public String mch_id;
        public String nonce_str;
        public String notify_url;
        public String out_trade_no;
        public String sign;
        public String spbill_create_ip;
        public String total_fee;
        public String trade_type;
        public String fee_type;
    }
}
