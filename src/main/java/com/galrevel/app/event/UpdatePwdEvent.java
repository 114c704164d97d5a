package com.galrevel.app.event;

/**
 * 修改密码后的操作
 */

public class UpdatePwdEvent {
}
