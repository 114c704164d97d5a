/*
 * Result of a membership request, adding an associatorId string to the shared status fields.
 */
package com.galrevel.app.main.model;

public class MemberResultModel extends BaseModel {

    /**
     * associatorId : ASS1610282254180407945420
     */

    public String associatorId;
}
