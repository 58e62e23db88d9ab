/*
 * Plain mutable holder; nothing here checks or converts its fields.
 */
package com.dallavan.blfy.model;

/**
 * One photo slot of the upload step: its sample picture, caption, codes and the local/uploaded file.
 */
public class BlfyPicVo {
    public int defaultPicRes;
    public String instruction;
    public int pictureType;
    public int identityCardType;
    public String pictureClassify;
    public String identityCardPictureAddress;
    public String localPicPath;
}
