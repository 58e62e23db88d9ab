/*
 * Public mutable String fields with no accessors, Serializable with the default computed
 * serialVersionUID. Several places come as a code plus a Text twin, such as province and
 * provinceText, and nothing here keeps the two in step.
 */
package com.dallavan.hospitalization.model;

import java.io.Serializable;

/**
 * 住院人信息, collected on the confirm-info screen.
 */
public class HospitalizationAppointmentUserInfo implements Serializable {
    public String personName;
    public String sex;
    public String dob;
    public String phoneNo;
    public String nation;
    public String nationText;
    public String nationality;
    public String workPlace;
    public String relation;
    public String contacts;
    public String contactsPhone;
    public String address;
    public String province;
    public String provinceText;
    public String city;
    public String cityText;
    public String district;
    public String districtText;
    /**
     * The native place stops at city, while the birth and registered addresses go down to
     * district.
     */
    public String nativePlaceProvince;
    public String nativePlaceCity;
    public String birthProvince;
    public String birthCity;
    public String birthDistrict;
    public String registeredAddress;
    public String registeredProvince;
    public String registeredCity;
    public String registeredDistrict;
    public String maritalStatus;
    public String profession;
}
