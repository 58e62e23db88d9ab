/*
 * Holds the single fileurl value the upload returns.
 */
package com.dallavan.blfy.model;

/**
 * The answer to a picture upload.
 */
public class BlfyUploadPicResultVo {
    public String fileurl;
}
