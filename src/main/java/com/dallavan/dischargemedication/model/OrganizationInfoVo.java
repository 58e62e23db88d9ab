/*
 * Carries an organization's code, name and coordinates.
 */
package com.dallavan.dischargemedication.model;

/**
 * Organization handed to the module by the host's OrganizationProvider.
 */
public class OrganizationInfoVo {

    private String orgCode;
    private String orgName;
    /**
     * Coordinates are primitive doubles, so if they are never set they read 0.0 rather than a
     * missing value.
     */
    private double longitude;
    private double latitude;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
