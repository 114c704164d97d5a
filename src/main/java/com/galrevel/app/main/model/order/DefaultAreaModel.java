/*
 * Reply holding a single default region node, whose childList may be null rather than empty.
 */
package com.galrevel.app.main.model.order;

import com.galrevel.app.main.model.BaseModel;

public class DefaultAreaModel extends BaseModel {

    /**
     * regionData : {"dataName":"无锡","parentDataId":"","dataId":"s82","childList":null}
     */

    public SchoolModel regionData;
}
