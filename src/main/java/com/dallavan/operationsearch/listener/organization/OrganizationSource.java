package com.dallavan.operationsearch.listener.organization;

import com.dallavan.operationsearch.model.OrganizationInfoVo;

/**
 * 机构信息获取方式
 */
public interface OrganizationSource {
    /**
     * 获取机构信息
     *
     * @return 机构信息实体
     */
    OrganizationInfoVo getOrganization();

    /**
     * 设置监听
     *
     * @param listener 机构信息监听
     */
    void setListener(OrganizationListener listener);

    /**
     * 获取备用的机构信息
     *
     * @return 机构信息实体
     */
    OrganizationInfoVo getFallbackOrganization();

}
