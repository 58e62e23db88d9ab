/*
 * Partial OrganizationProvider: setSink ignores its sink and getDefaultOrganization returns null,
 * so subclasses only need to implement getOrganization.
 */
package com.dallavan.dischargemedication.callback.organization;

import com.dallavan.dischargemedication.model.OrganizationInfoVo;

public abstract class BaseOrganizationProvider implements OrganizationProvider {

    @Override
    public void setSink(OrganizationSink sink) {

    }

    @Override
    public OrganizationInfoVo getDefaultOrganization() {
        return null;
    }
}
