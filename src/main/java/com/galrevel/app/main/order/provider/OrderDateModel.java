/*
 * Holds the time value that OrderDateProvider formats into a date row.
 */
package com.galrevel.app.main.order.provider;

public class OrderDateModel {
    public long time;

    public OrderDateModel(long time) {
        this.time = time;
    }
}
