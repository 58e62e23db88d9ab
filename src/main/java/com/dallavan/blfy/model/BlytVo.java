/*
 * Wraps the copy-use entries in its child list.
 */
package com.dallavan.blfy.model;

import java.util.List;

/**
 * The copy-use dictionary.
 */
public class BlytVo {
    public List<BlytItemVo> child;
}
