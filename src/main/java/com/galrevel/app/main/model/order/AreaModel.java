/*
 * Region tree reply: each SchoolModel in regionData may hold further SchoolModel children in
 * childList, and parentDataId and dataId link the levels.
 */
package com.galrevel.app.main.model.order;

import com.galrevel.app.main.model.BaseModel;

import java.util.List;

/**
 * One type serves every level of the tree, so the class does not fix how deep the tree goes.
 */
public class AreaModel extends BaseModel {

    /**
     * regionData : [{"childList":[{"dataName":"河西","parentDataId":"s0","dataId":"s32"},{"dataName":"建邺","parentDataId":"s0","dataId":"s33"}],"dataName":"南京","parentDataId":"s0","dataId":"s87"},{"childList":[{"dataName":"四川","parentDataId":"s0","dataId":"s51"},{"dataName":"绵阳","parentDataId":"s51","dataId":"s52"}],"dataName":"西南","parentDataId":"s0","dataId":"s50"},{"childList":[{"dataName":"原神州","parentDataId":"s0","dataId":"s4"},{"dataName":"西安","parentDataId":"s4","dataId":"s5"}],"dataName":"西北","parentDataId":"s0","dataId":"s3"}]
     */

    public List<SchoolModel> regionData;
}
