package com.dallavan.mhealthp.healthcard.b;

import androidx.annotation.NonNull;

import com.dallavan.mhealthp.healthcard.model.FamilyVo;

/**
 * 数据回调
 */
public interface FamilyCallback {
    /**
     * 家庭成员数据准备OK
     *
     * @param familyVo 返回数据
     */
    void onFamilyReady(@NonNull FamilyVo familyVo);
}
