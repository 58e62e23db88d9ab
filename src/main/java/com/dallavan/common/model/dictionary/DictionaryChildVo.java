/*
 * Field names are upper case, matching the server keys, and all are text.
 */
package com.dallavan.common.model.dictionary;

/**
 * One entry of a server dictionary: the dictionary id (CID), the text (TITLE) and the code (IDX).
 */
public class DictionaryChildVo {
    public String CID;
    public String TITLE;
    public String IDX;
}
