/*
 * Single-method callback that reports the family member the user picked.
 */
package com.dallavan.common.callback2;

import com.dallavan.common.model.FamilyVo;

public interface FamilyCallback {
    void onFamilySelected(FamilyVo vo);
}
