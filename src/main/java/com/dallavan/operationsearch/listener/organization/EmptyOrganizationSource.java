package com.dallavan.operationsearch.listener.organization;

import com.dallavan.operationsearch.model.OrganizationInfoVo;

/**
 * 带默认空实现的机构信息获取方式
 */
public abstract class EmptyOrganizationSource implements OrganizationSource {

    @Override
    public void chooseOrganization(OrganizationListener listener) {
    }

    /**
     * There is no saved organization by default; subclasses must override this to supply one.
     */
    @Override
    public OrganizationInfoVo getSavedOrganization() {
        return null;
    }
}
