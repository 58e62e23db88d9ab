/*
 * Both versions are doubles and start at 0.0 until filled.
 */
package com.dallavan.common.model;

/**
 * A text (copywriting) of the hospital: HTML content, title, its version and the version the user
 * signed.
 */
public class TextConfigVo {
    public String title;
    public String content;
    public double versionNo;
    public double signVersionNo;
}
