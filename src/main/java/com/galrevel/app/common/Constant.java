package com.galrevel.app.common;

public class Constant {
    /**
     * 微信开放平台 (placeholders: no real keys are kept in the source)
     */
    public static final String WECHAT_APPID = "YOUR_WECHAT_APPID";
    public static final String WECHAT_SECRET = "YOUR_WECHAT_SECRET";
    /**
     * 微信支付商户密钥, used to sign the pay request
     */
    public static final String WECHAT_PARTNER_KEY = "YOUR_WECHAT_PARTNER_KEY";

    /**
     * Service addresses, each ending in "/". Read from JVM system properties so runs and tests can
     * point them at this machine.
     */
    public static final String API_URL = System.getProperty("sybemex.api", "http://localhost:8080/");
    public static final String WECHAT_API_URL = System.getProperty("sybemex.wechat.api", "https://api.weixin.qq.com/");
    public static final String WECHAT_PAY_URL = System.getProperty("sybemex.wechat.pay", "https://api.mch.weixin.qq.com/");
}
