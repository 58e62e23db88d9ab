package com.dallavan.operationsearch.listener.organization;

import com.dallavan.operationsearch.model.OrganizationInfoVo;

/**
 * 带默认空实现的机构信息获取方式
 */
public abstract class EmptyOrganizationSource implements OrganizationSource {

    @Override
    public void setListener(OrganizationListener listener) {
    }

    /**
     * There is no fallback by default; subclasses must override this to supply one.
     */
    @Override
    public OrganizationInfoVo getFallbackOrganization() {
        return null;
    }
}
