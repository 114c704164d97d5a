/*
 * Verification result: an access token, an error message and a status code.
 */
package com.galrevel.app.main.model.user;

public class VertificationModel {

    public String access_token;
    public String error_msg;
    public int code;

}
