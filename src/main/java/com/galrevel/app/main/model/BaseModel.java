/*
 * Shared status fields for replies; status starts at -1, so an unset value never equals 0.
 */
package com.galrevel.app.main.model;

public class BaseModel {
    public int status = -1;
    public int error_code;
}
