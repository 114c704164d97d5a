/*
 * Event holding an address id; the constructor sets only addressId, and the other fields start
 * null.
 */
package com.galrevel.app.event;

/**
 * 编辑的地址
 */

public class AddressEvent {

    public String addressId;
    public String districtId;
    public String name;
    public String districtName;

    public AddressEvent(String addressId) {
        this.addressId = addressId;
    }

}
