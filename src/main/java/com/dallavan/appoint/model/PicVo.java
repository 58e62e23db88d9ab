/*
 * Holds the file URL string of one uploaded picture.
 */
package com.dallavan.appoint.model;

/**
 * An uploaded case-history picture.
 */
public class PicVo {
    public String fileurl;
}
