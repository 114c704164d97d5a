/*
 * Third-party login profile: open id, name, avatar, sex flag and account type.
 */
package com.galrevel.app.main.model.user;

public class ThirdModel {

    public String opeanId;
    public String name;
    public String head;
    public boolean sex;
    public int type;
}
