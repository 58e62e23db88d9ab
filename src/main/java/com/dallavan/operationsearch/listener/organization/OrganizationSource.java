package com.dallavan.operationsearch.listener.organization;

import com.dallavan.operationsearch.model.OrganizationInfoVo;

/**
 * 机构信息获取方式
 */
public interface OrganizationSource {
    /**
     * 获取默认的机构信息
     *
     * @return 机构信息实体
     */
    OrganizationInfoVo getDefaultOrganization();

    /**
     * 选择机构
     *
     * @param listener 机构信息监听
     */
    void chooseOrganization(OrganizationListener listener);

    /**
     * 获取保存的机构信息
     *
     * @return 机构信息实体
     */
    OrganizationInfoVo getSavedOrganization();

}
