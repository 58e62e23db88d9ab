/*
 * Person data sent with health-card requests, with a nested certificate object that starts out
 * non-null.
 */
package com.dallavan.mhealthp.healthcard.model;

import java.io.Serializable;

/**
 * The family member whose health card is shown; the host maps its own member to this.
 */
public class FamilyVo implements Serializable {
    public String personName;
    /**
     * Created eagerly, so callers can assign certificate.certificateNo without a null check.
     */
    public CertificateVo certificate = new CertificateVo();
    public String mpiId;
    public String sex;
    public String dob;
    public String phoneNo;
    public String nation;
    public String nationText;
    public String address;
    public String workaddress;
    public String healthCard;

    /**
     * "1" is 男 and "2" is 女; any other code gives "".
     */
    public String getSexValue() {
        if ("1".equals(sex)) {
            return "男";
        } else if ("2".equals(sex)) {
            return "女";
        }
        return "";
    }

    /**
     * Holds the certificate type code and number, both null until set.
     */
    public static class CertificateVo implements Serializable {
        public String certificateType;
        public String certificateNo;
    }
}
