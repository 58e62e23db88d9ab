/*
 * Pairs each relation code with its display text and offers the fixed set of seven relations,
 * codes "1" to "7", for choosing how a family member relates to the patient.
 */
package com.dallavan.hospitalization.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 与住院人关系 (the family relation codes of FamilyVo.relation).
 */
public class HospitalizationRelationVo implements Serializable {
    public String relationText;
    public String relationId;

    public HospitalizationRelationVo(String relationId, String relationText) {
        this.relationId = relationId;
        this.relationText = relationText;
    }

    /**
     * Builds a new list on every call, ordered by code, so a caller may change or sort its copy
     * without affecting later calls.
     */
    public static List<HospitalizationRelationVo> getRelationList() {
        List<HospitalizationRelationVo> list = new ArrayList<>();
        list.add(new HospitalizationRelationVo("1", "父亲或母亲"));
        list.add(new HospitalizationRelationVo("2", "丈夫或妻子"));
        list.add(new HospitalizationRelationVo("3", "儿子或女儿"));
        list.add(new HospitalizationRelationVo("4", "孙(女)或外孙(女)"));
        list.add(new HospitalizationRelationVo("5", "祖父母或外祖父母"));
        list.add(new HospitalizationRelationVo("6", "兄弟姐妹"));
        list.add(new HospitalizationRelationVo("7", "其他"));
        return list;
    }
}
