/*
 * A bean of private fields, each with a getter and setter, holding the organization's code, name
 * and map position as doubles.
 */
package com.dallavan.checkappointment.model;

/**
 * 机构信息
 */
public class OrganizationInfoVo {
    //机构代码
    private String orgCode;
    //机构名称
    private String orgName;
    //经度
    private double longitude;
    //纬度
    private double latitude;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Longitude and latitude read as 0.0 when never set, which cannot be told apart from a real
     * zero coordinate.
     */
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
