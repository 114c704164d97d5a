/*
 * Status reply that adds a numeric code and an error_msg string to BaseModel.
 */
package com.galrevel.app.main.model;

public class StatusModel extends BaseModel {
    public int code;//1:邮箱已存在
    public String error_msg;
}
