package com.dallavan.hlwyy.pub.helper;

import android.text.TextUtils;

import com.dallavan.common.model.FamilyVo;
import com.dallavan.mhealthp.healthcard.b.FamilyCallback;

public class HealthCardHelper {
    private static FamilyCallback cardCallback;

    public static void updateCard(FamilyVo family) {
        com.dallavan.mhealthp.healthcard.model.FamilyVo current =
                toHealthCardFamily(family);
        if (cardCallback != null) {
            cardCallback.onFamilyReady(current);
        }
    }


    private static com.dallavan.mhealthp.healthcard.model.FamilyVo
    toHealthCardFamily(FamilyVo family) {

        com.dallavan.mhealthp.healthcard.model.FamilyVo target =
                new com.dallavan.mhealthp.healthcard.model.FamilyVo();

        target.personName = family.realname;

        target.certificate.certificateNo = family.idcard;

        target.certificate.certificateType =
                mapCertificateType(family.cardtype);

        target.sex = family.sexcode + "";

        target.phoneNo = family.mobile;

        target.mpiId = family.patientcode;

        target.dob = family.getBirthday();

        return target;
    }


    private static String mapCertificateType(String source) {

        if (TextUtils.isEmpty(source)) {
            return "";
        }

        switch (source) {

            case "1":
                return "01";

            case "2":
                return "04";

            case "3":
                return "08";

            default:
                return "";
        }
    }
}
