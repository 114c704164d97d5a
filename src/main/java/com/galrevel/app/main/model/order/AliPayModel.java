/*
 * Payment reply with a payStr string; it declares its own status, which starts at 0, not -1.
 */
package com.galrevel.app.main.model.order;

public class AliPayModel   {

    public String payStr;
    public int status;
}
