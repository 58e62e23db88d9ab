/*
 * IDX, TITLE and MEMO keep their upper-case names; isSelected is a separate flag.
 */
package com.dallavan.blfy.model;

/**
 * One entry of the copy-use dictionary.
 */
public class BlytItemVo {
    public String IDX;
    public String TITLE;
    public String MEMO;
    public boolean isSelected;
}
