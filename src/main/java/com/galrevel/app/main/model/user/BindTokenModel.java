/*
 * Binding request result: a status code, an access token and an error message.
 */
package com.galrevel.app.main.model.user;

public class BindTokenModel {

    public int code;
    public String access_token;
    public String error_msg;
}
