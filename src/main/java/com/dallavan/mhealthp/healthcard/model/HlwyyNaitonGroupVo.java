/*
 * Holds the dictionary's entry list in the field named child.
 */
package com.dallavan.mhealthp.healthcard.model;

import java.util.List;

/**
 * The "ethnic" dictionary: its entries.
 */
public class HlwyyNaitonGroupVo {
    public List<HlwyyNaitonChildVo> child;
}
