/*
 * Picks a district id from a SchoolModel. It uses the model's own dataId when it has no children,
 * or else the first child's dataId. It returns "" for a null model or an empty dataId.
 */
package com.galrevel.app.utils;

import com.galrevel.app.main.model.order.SchoolModel;
import com.leo.utils.CheckUtils;

public class Utils {
    public static String getDistrictId(SchoolModel schoolModel) {
        String districtId = "";

        if (schoolModel != null && !CheckUtils.isEmpty(schoolModel.dataId)) {
            //判断第一层
            if (CheckUtils.isEmpty(schoolModel.childList)) {
                districtId = schoolModel.dataId;
            } else {
                // 判断第二层
                for (int j = 0; j < 1; j ++) {
                    districtId = schoolModel.childList.get(j).dataId;
                }
            }
        }

        return districtId;
    }
}
