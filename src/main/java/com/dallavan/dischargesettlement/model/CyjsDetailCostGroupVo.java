/*
 * A charge category with its total amount and its cost lines, plus an isExpanded flag.
 */
package com.dallavan.dischargesettlement.model;

import java.util.List;

/**
 * One charge category of the discharge cost detail with its cost lines.
 */
public class CyjsDetailCostGroupVo {

    public String chargeName;
    public double amount;
    public boolean isExpanded;
    public List<CyjsDetailCostChildVo> costList;
}
