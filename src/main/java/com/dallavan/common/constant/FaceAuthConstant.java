/*
 * Holds a shared tag string in a public static field that is not final.
 */
package com.dallavan.common.constant;

public class FaceAuthConstant {

    public  static String faceAuthTag = "face_recognition_auth";
}
