/*
 * Bean for a health card as the service returns it, with plain getters and setters for every
 * field. buildFamilyVo copies the fields into a new FamilyVo under that class's names. getSexValue
 * reuses buildFamilyVo, so the sex code is turned into text in one place only.
 */
package com.dallavan.mhealthp.healthcard.model;

/**
 * The electronic health card of a person: verifyState "0" none, "1" issued, "2" under review,
 * "3" refused; the person's details as the card holds them.
 */
public class HealthCardInfoVo {
    /**
     * Held as a string code, so callers compare it with equals, for example
     * "1".equals(getVerifyState()).
     */
    private String verifyState;
    private String ehealthCardId;
    private String patientId;
    private String idType;
    private String idNo;
    private String name;
    private String sex;
    private String nation;
    private String nationText;
    private String birthday;
    private String cellphone;
    private String address;
    private String unit;

    public String getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(String verifyState) {
        this.verifyState = verifyState;
    }

    public String getEhealthCardId() {
        return ehealthCardId;
    }

    public void setEhealthCardId(String ehealthCardId) {
        this.ehealthCardId = ehealthCardId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNationText() {
        return nationText;
    }

    public void setNationText(String nationText) {
        this.nationText = nationText;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Builds a whole FamilyVo on each call just to map the sex code: "1" and "2" give the text
     * FamilyVo maps them to, and null gives "".
     */
    public String getSexValue() {
        return buildFamilyVo().getSexValue();
    }

    /**
     * The card holder as a family member, so the apply and change screens send the card's data.
     */
    public FamilyVo buildFamilyVo() {
        // Every call makes a new FamilyVo, so changes to it never reach this card. Renamed fields:
        // patientId to mpiId, birthday to dob, cellphone to phoneNo, unit to workaddress,
        // ehealthCardId to healthCard.
        FamilyVo family = new FamilyVo();
        family.personName = name;
        family.certificate.certificateType = idType;
        family.certificate.certificateNo = idNo;
        family.mpiId = patientId;
        family.sex = sex;
        family.dob = birthday;
        family.phoneNo = cellphone;
        family.nation = nation;
        family.nationText = nationText;
        family.address = address;
        family.workaddress = unit;
        family.healthCard = ehealthCardId;
        return family;
    }
}
