/*
 * Supplies the fixed lists of photo slots for each upload section: patient, patient ID card,
 * agent, household, proxy, birth certificate and guardian. Each method builds a fresh ArrayList of
 * BlfyPicVo entries. Each entry gets a placeholder drawable, a label, a pictureType, an
 * identityCardType and a pictureClassify code. Callers get a new mutable list on every call, so
 * changes to one list never affect later calls. The pictureClassify codes across all methods are
 * distinct and grouped by a leading digit from 1 to 4.
 */
package com.dallavan.blfy.util;

import com.dallavan.blfy.R;
import com.dallavan.blfy.model.BlfyPicVo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>内容摘要: 图片信息集合</p>
 */
public class BlfyPicLists {
    /**
     * 病患信息照片
     * @return 实体集合
     */
    public static List<BlfyPicVo> patientPics() {
        // Entries are added front, back, then hand-held, so index 0 is the front, 1 the back and 2
        // the hand-held photo.
        List<BlfyPicVo> picList = new ArrayList<>();

        // Each slot is a separate BlfyPicVo, so the same drawable can appear in several lists
        // without the entries sharing an object.
        BlfyPicVo authIdCardTop = new BlfyPicVo();
        authIdCardTop.defaultPicRes = R.drawable.blfy_img_identification_card_01;
        authIdCardTop.instruction = "患者身份证正面";
        // pictureType is 1 in the patient, patient ID card, household and birth-certificate lists,
        // and 2 in the agent, proxy and guardian lists.
        authIdCardTop.pictureType = 1;
        // identityCardType is 1 for the ID card photos here; the household-register entries use 2
        // and the birth certificate uses 3.
        authIdCardTop.identityCardType = 1;
        // Codes 1001 to 1003 appear only in this list.
        authIdCardTop.pictureClassify = "1001";
        picList.add(authIdCardTop);

        BlfyPicVo authIdCardFront = new BlfyPicVo();
        authIdCardFront.defaultPicRes = R.drawable.blfy_img_identification_card_02;
        authIdCardFront.instruction = "患者身份证反面";
        authIdCardFront.pictureType = 1;
        authIdCardFront.identityCardType = 1;
        authIdCardFront.pictureClassify = "1002";
        picList.add(authIdCardFront);

        BlfyPicVo authIdCardHold = new BlfyPicVo();
        authIdCardHold.defaultPicRes = R.drawable.blfy_img_certificate_in_hand;
        authIdCardHold.instruction = "患者手持身份证照片";
        authIdCardHold.pictureType = 1;
        authIdCardHold.identityCardType = 1;
        authIdCardHold.pictureClassify = "1003";
        picList.add(authIdCardHold);

        return picList;
    }

    /**
     * Same front and back slots as patientPics without the hand-held one, tagged 2001 and 2002
     * instead of 1001 and 1002.
     */
    public static List<BlfyPicVo> patientIdCardPics() {
        List<BlfyPicVo> picList = new ArrayList<>();
        BlfyPicVo authIdCardTop = new BlfyPicVo();
        authIdCardTop.defaultPicRes = R.drawable.blfy_img_identification_card_01;
        authIdCardTop.instruction = "患者身份证正面";
        authIdCardTop.pictureType = 1;
        authIdCardTop.identityCardType = 1;
        authIdCardTop.pictureClassify = "2001";
        picList.add(authIdCardTop);

        BlfyPicVo authIdCardFront = new BlfyPicVo();
        authIdCardFront.defaultPicRes = R.drawable.blfy_img_identification_card_02;
        authIdCardFront.instruction = "患者身份证反面";
        authIdCardFront.pictureType = 1;
        authIdCardFront.identityCardType = 1;
        authIdCardFront.pictureClassify = "2002";
        picList.add(authIdCardFront);
        return picList;
    }

    /**
     * 代理人信息照片
     *
     * @return 实体集合
     */
    public static List<BlfyPicVo> agentPics() {
        // Agent slots continue the 2xxx codes after patientIdCardPics, running from 2003 to 2005.
        List<BlfyPicVo> picList = new ArrayList<>();

        BlfyPicVo deputyAuthIdCardTop = new BlfyPicVo();
        deputyAuthIdCardTop.defaultPicRes = R.drawable.blfy_img_identification_card_01;
        // The embedded newline splits the label over two lines when it is shown in a TextView.
        deputyAuthIdCardTop.instruction = "代理人\n身份证正面";
        deputyAuthIdCardTop.pictureType = 2;
        deputyAuthIdCardTop.identityCardType = 1;
        deputyAuthIdCardTop.pictureClassify = "2003";
        picList.add(deputyAuthIdCardTop);

        BlfyPicVo deputyAuthIdCardFront = new BlfyPicVo();
        deputyAuthIdCardFront.defaultPicRes = R.drawable.blfy_img_identification_card_02;
        deputyAuthIdCardFront.instruction = "代理人\n身份证反面";
        deputyAuthIdCardFront.pictureType = 2;
        deputyAuthIdCardFront.identityCardType = 1;
        deputyAuthIdCardFront.pictureClassify = "2004";
        picList.add(deputyAuthIdCardFront);

        BlfyPicVo deputyAuthIdCardHold = new BlfyPicVo();
        deputyAuthIdCardHold.defaultPicRes = R.drawable.blfy_img_certificate_in_hand;
        // The label asks for the agent holding both ID cards, while the placeholder is the same
        // hand-held image used in the other lists.
        deputyAuthIdCardHold.instruction = "代理人手持\n两人身份证";
        deputyAuthIdCardHold.pictureType = 2;
        deputyAuthIdCardHold.identityCardType = 1;
        deputyAuthIdCardHold.pictureClassify = "2005";
        picList.add(deputyAuthIdCardHold);

        return picList;
    }

    /**
     * 户口信息照片
     * @return 实体集合
     */
    public static List<BlfyPicVo> householdPics() {
        // Single-entry list with its own placeholder; it opens the 3xxx codes with 3001.
        List<BlfyPicVo> picList = new ArrayList<>();

        BlfyPicVo household = new BlfyPicVo();
        household.defaultPicRes = R.drawable.blfy_img_czrkdj;
        household.instruction = "户口本患者页";
        household.pictureType = 1;
        household.identityCardType = 2;
        household.pictureClassify = "3001";
        picList.add(household);

        return picList;
    }

    /**
     * 代办人信息照片
     * @return 实体集合
     */
    public static List<BlfyPicVo> proxyPics() {

        // Four slots (ID front, ID back, a hand-held photo and the household register index page),
        // coded 3002 to 3005.
        List<BlfyPicVo> picList = new ArrayList<>();

        BlfyPicVo proxyAuthIdCardTop = new BlfyPicVo();
        proxyAuthIdCardTop.defaultPicRes = R.drawable.blfy_img_identification_card_01;
        // Same front/back pattern as the agent list, with pictureType 2 and identityCardType 1.
        proxyAuthIdCardTop.instruction = "代办人\n身份证正面";
        proxyAuthIdCardTop.pictureType = 2;
        proxyAuthIdCardTop.identityCardType = 1;
        proxyAuthIdCardTop.pictureClassify = "3002";
        picList.add(proxyAuthIdCardTop);

        BlfyPicVo proxyAuthIdCardFront = new BlfyPicVo();
        proxyAuthIdCardFront.defaultPicRes = R.drawable.blfy_img_identification_card_02;
        proxyAuthIdCardFront.instruction = "代办人\n身份证反面";
        proxyAuthIdCardFront.pictureType = 2;
        proxyAuthIdCardFront.identityCardType = 1;
        proxyAuthIdCardFront.pictureClassify = "3003";
        picList.add(proxyAuthIdCardFront);

        BlfyPicVo proxyAuthIdCardHold = new BlfyPicVo();
        proxyAuthIdCardHold.defaultPicRes = R.drawable.blfy_img_certificate_in_hand;
        proxyAuthIdCardHold.instruction = "代办人手持身份证\n与户口本索引页";
        proxyAuthIdCardHold.pictureType = 2;
        // Unlike the hand-held entries in the other lists, this one uses identityCardType 2,
        // matching the household index page it is photographed with.
        proxyAuthIdCardHold.identityCardType = 2;
        proxyAuthIdCardHold.pictureClassify = "3004";
        picList.add(proxyAuthIdCardHold);

        BlfyPicVo proxyPropertyRecipient = new BlfyPicVo();
        // Only this entry uses the index-page placeholder.
        proxyPropertyRecipient.defaultPicRes = R.drawable.blfy_img_czrkdj_index;
        proxyPropertyRecipient.instruction = "户口本索引页";
        proxyPropertyRecipient.pictureType = 2;
        proxyPropertyRecipient.identityCardType = 2;
        proxyPropertyRecipient.pictureClassify = "3005";
        picList.add(proxyPropertyRecipient);

        return picList;
    }

    /**
     * 出生证信息照片
     * @return 实体集合
     */
    public static List<BlfyPicVo> birthCertPics() {
        // Single birth-certificate slot and the only entry with identityCardType 3; it opens the
        // 4xxx codes with 4001.
        List<BlfyPicVo> picList = new ArrayList<>();

        BlfyPicVo propertyBirthCert = new BlfyPicVo();
        propertyBirthCert.defaultPicRes = R.drawable.blfy_img_certificate_born;
        propertyBirthCert.instruction = "出生医学证明";
        propertyBirthCert.pictureType = 1;
        propertyBirthCert.identityCardType = 3;
        propertyBirthCert.pictureClassify = "4001";
        picList.add(propertyBirthCert);

        return picList;
    }

    /**
     * 监护人信息照片
     * @return 实体集合
     */
    public static List<BlfyPicVo> guardianPics() {
        // Guardian slots mirror agentPics, with pictureType 2 and codes 4002 to 4004.
        List<BlfyPicVo> picList = new ArrayList<>();

        BlfyPicVo guardianAuthIdCardTop = new BlfyPicVo();
        guardianAuthIdCardTop.defaultPicRes = R.drawable.blfy_img_identification_card_01;
        guardianAuthIdCardTop.instruction = "监护人\n身份证正面";
        guardianAuthIdCardTop.pictureType = 2;
        guardianAuthIdCardTop.identityCardType = 1;
        guardianAuthIdCardTop.pictureClassify = "4002";
        picList.add(guardianAuthIdCardTop);

        BlfyPicVo guardianAuthIdCardFront = new BlfyPicVo();
        guardianAuthIdCardFront.defaultPicRes = R.drawable.blfy_img_identification_card_02;
        guardianAuthIdCardFront.instruction = "监护人\n身份证反面";
        guardianAuthIdCardFront.pictureType = 2;
        guardianAuthIdCardFront.identityCardType = 1;
        guardianAuthIdCardFront.pictureClassify = "4003";
        picList.add(guardianAuthIdCardFront);

        BlfyPicVo guardianAuthIdCardHold = new BlfyPicVo();
        guardianAuthIdCardHold.defaultPicRes = R.drawable.blfy_img_certificate_in_hand;
        guardianAuthIdCardHold.instruction = "监护人\n手持身份证";
        guardianAuthIdCardHold.pictureType = 2;
        guardianAuthIdCardHold.identityCardType = 1;
        guardianAuthIdCardHold.pictureClassify = "4004";
        picList.add(guardianAuthIdCardHold);

        return picList;
    }
}
