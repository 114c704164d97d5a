package com.galrevel.app.event;

/**
 * 确定订单时，返前操作事件
 */

public class CartFinishEvent {
}
