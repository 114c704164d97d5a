package com.galrevel.app.event;

/**
 * 支付结果事件
 */

public class PayEvent {
}
