/*
 * Pairs a picture's classify code with its stored address.
 */
package com.dallavan.blfy.model;

/**
 * An uploaded photo as the application sends and returns it.
 */
public class BlfyParamPicVo {
    public String pictureClassify;
    public String identityCardPictureAddress;
}
