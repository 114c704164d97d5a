/*
 * Region tree node: dataName and dataId identify this node, parentDataId points to its parent, and
 * childList holds nodes of the same type.
 */
package com.galrevel.app.main.model.order;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

public class SchoolModel extends BaseModel {

    /**
     * childList : [{"dataName":"河西","parentDataId":"s0","dataId":"s32"},{"dataName":"建邺","parentDataId":"s0","dataId":"s33"}]
     * dataName : 南京
     * parentDataId : s0
     * dataId : s87
     */

    public int mType = 0; //0:省级，1：市级，2：校级
    public List<SchoolModel> childList;
    public String dataName;
    public String parentDataId;
    public String dataId;
}
