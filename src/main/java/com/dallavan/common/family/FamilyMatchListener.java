/*
 * Receives the family member whose record matched a query.
 */
package com.dallavan.common.family;

import com.dallavan.common.model.FamilyVo;

public interface FamilyMatchListener {

    void onFamilyMatched(FamilyVo vo);

}
