/*
 * Payment reply with msg, status and a result object of payment parameters including prepayId; it
 * does not extend BaseModel, so status starts at 0.
 */
package com.galrevel.app.main.model.order;

public class WeXinPayModel {

    public String msg;
    public ResultBean result;
    public int status;

    public static class ResultBean {
        public String appid;
        public String body;
        public String fee_type;
        public String mch_id;
        public String nonce_str;
        public String notify_url;
        public String out_trade_no;
        /**
         * Names here mix camelCase (prepayId, timeStamp) and snake_case, so each must be kept
         * exactly as written.
         */
        public String prepayId;
        public String sign;
        public String spbill_create_ip;
        public String timeStamp;
        public String total_fee;
        public String trade_type;
    }
}
