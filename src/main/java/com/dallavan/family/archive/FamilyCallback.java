/*
 * Hands a newly added contact on to follow-up archive processing.
 */
package com.dallavan.family.archive;

import com.dallavan.common.model.FamilyVo;

public interface FamilyCallback {

    // 调用家庭档案后的回调
    void onFamilyAdded(FamilyVo family);

}
