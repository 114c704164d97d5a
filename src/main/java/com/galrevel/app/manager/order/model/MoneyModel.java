/*
 * Response model that adds to the BaseModel fields a finance record holding an account id and four
 * amounts.
 */
package com.galrevel.app.manager.order.model;

import com.galrevel.app.main.model.BaseModel;

public class MoneyModel extends BaseModel {

    public FinanceBean finance;

    public static class FinanceBean {

        public String accountId;
        public double activeAmount;
        public double applyAmount;
        public double haveAmount;
        public double useAmount;
    }

}
