/*
 * User info from the external login; nickname starts empty rather than null.
 */
package com.galrevel.app.main.model.user;

public class WeixinInfo {
    public String nickname = "";
    public String openid;
    public int sex;
    public String headimgurl;
}
