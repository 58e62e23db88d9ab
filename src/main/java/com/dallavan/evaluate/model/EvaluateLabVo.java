/*
 * A label with its id, title, use count and a selection flag.
 */
package com.dallavan.evaluate.model;

/**
 * An evaluation label; count is how often patients chose it for a doctor.
 */
public class EvaluateLabVo {
    public long id;
    public String title;
    public int count;
    public boolean isSelected;

    /**
     * Joins the title and count with a space: "Kind" and 3 give "Kind 3".
     */
    public String getTitleCount() {
        return title + " " + count;
    }
}
