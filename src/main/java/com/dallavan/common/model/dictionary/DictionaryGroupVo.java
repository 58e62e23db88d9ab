/*
 * child is null unless the reply carries entries.
 */
package com.dallavan.common.model.dictionary;

import java.util.List;

/**
 * A server dictionary with its entries.
 */
public class DictionaryGroupVo {
    public List<DictionaryChildVo> child;
}
