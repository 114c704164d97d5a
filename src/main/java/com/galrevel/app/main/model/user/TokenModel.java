/*
 * Login token response: access and refresh tokens, expiry, a success flag, error text, and a user
 * type that starts at -1.
 */
package com.galrevel.app.main.model.user;

public class TokenModel {

    public String Access_Token;//用户token
    public boolean Success;//是否成功
    public String Access_Token_Expires;//存取token失效时间
    public String Refresh_Token;//刷新token
    public String error_msg;//错误信息

    public int UserType = -1;

}
