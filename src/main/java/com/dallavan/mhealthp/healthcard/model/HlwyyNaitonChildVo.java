/*
 * One dictionary entry, held as a code and title pair in public fields.
 */
package com.dallavan.mhealthp.healthcard.model;

/**
 * One nation of the "ethnic" dictionary: code IDX, name TITLE.
 */
public class HlwyyNaitonChildVo {
    public String IDX;
    public String TITLE;
}
