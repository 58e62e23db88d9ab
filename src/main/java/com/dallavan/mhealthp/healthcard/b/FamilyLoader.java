/*
 * Loads family member data and hands the result to the given callback.
 */
package com.dallavan.mhealthp.healthcard.b;

public interface FamilyLoader {
    /**
     * 加载家庭成员
     */
    void loadFamily(FamilyCallback callback);
}
