/*
 * Wraps the dictionary entries in its child list.
 */
package com.dallavan.blfy.model;

import java.util.List;

/**
 * The copy-content dictionary.
 */
public class BlfyPrintContentVo {
    public List<BlfyPrintContentItemVo> child;
}
