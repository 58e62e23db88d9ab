/*
 * Contract for supplying organization info, with both a default and a current organization, plus
 * an attachable OrganizationSink.
 */
package com.dallavan.dischargemedication.callback.organization;

import com.dallavan.dischargemedication.model.OrganizationInfoVo;

public interface OrganizationProvider {
    void setSink(OrganizationSink sink);
    OrganizationInfoVo getDefaultOrganization();
    OrganizationInfoVo getOrganization();
}
