/*
 * Token reply from the external login service; errcode starts at 0, so it stays 0 unless the reply
 * sets it.
 */
package com.galrevel.app.main.model.user;

public class WeiXinToken {
    public String access_token;
    public int errcode = 0;
    public String errmsg;
    public String refresh_token;
    public String openid;
    public String scope;
    public String expires_in;
    public String unionid;
}
