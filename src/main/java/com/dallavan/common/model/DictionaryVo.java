/*
 * The no-argument constructor leaves both fields null; the two-argument one sets the code and the
 * text directly.
 */
package com.dallavan.common.model;

/**
 * One entry of a local dictionary: its code (iid) and the text shown.
 */
public class DictionaryVo {
    public String iid;
    public String title;

    public DictionaryVo() {
    }

    public DictionaryVo(String iid, String title) {
        this.iid = iid;
        this.title = title;
    }
}
