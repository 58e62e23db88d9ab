package com.dallavan.checkappointment.a.b;

import com.dallavan.checkappointment.model.OrganizationInfoVo;

/**
 * 获取医院信息的接口
 *
 */
public interface OrganizationProvider {
    /**
     * 设置监听
     * @param listener      监听实体
     */
    void setListener(OrganizationCallback listener);

    /**
     * 获取选择的医院信息
     * @return  已选择的医院信息
     */
    OrganizationInfoVo getSelectedOrganization();

    /**
     * 获取医院信息
     * @return  医院信息
     */
    OrganizationInfoVo getOrganizationInfo();
}
