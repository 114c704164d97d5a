package com.galrevel.app.event;

/**
 * 微信返回的情况
 */

public class WXResultEvent {
}
