package com.dallavan.checkappointment.a.b;

import com.dallavan.checkappointment.model.OrganizationInfoVo;

/**
 * 获取医院信息的接口
 *
 */
public interface OrganizationProvider {
    /**
     * 选择医院
     * @param listener      选择结果的监听
     */
    void chooseOrganization(OrganizationCallback listener);

    /**
     * 获取选择的医院信息
     * @return  已选择的医院信息
     */
    OrganizationInfoVo getSelectedOrganization();

    /**
     * 获取默认的医院信息
     * @return  默认的医院信息
     */
    OrganizationInfoVo getDefaultOrganization();
}
