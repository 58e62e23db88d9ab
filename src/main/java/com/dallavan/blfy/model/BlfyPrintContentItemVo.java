/*
 * IDX and TITLE keep their upper-case names; isSelected is a separate flag.
 */
package com.dallavan.blfy.model;

/**
 * One entry of the copy-content dictionary.
 */
public class BlfyPrintContentItemVo {
    public String IDX;
    public String TITLE;
    public boolean isSelected;
}
