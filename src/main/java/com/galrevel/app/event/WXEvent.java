/*
 * Event carrying one int type; the constants sTYPE_BIND and sTYPE_CREATE name the values 0 and 1.
 */
package com.galrevel.app.event;

/**
 * 微信登录或绑定
 */

public class WXEvent {

    public static final int sTYPE_BIND = 0;
    public static final int sTYPE_CREATE = 1;

    public int type;

    public WXEvent(int type) {
        this.type = type;
    }

}
