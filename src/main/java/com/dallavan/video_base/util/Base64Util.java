/*
 * Encodes a string's UTF-8 bytes as standard Base64; the result is null only if UTF-8 is reported
 * unsupported.
 */
package com.dallavan.video_base.util;

import java.io.UnsupportedEncodingException;

import java.util.Base64;

public class Base64Util {
    public static String encodeBase64(String str) {
        String result = null;
        try {
            byte[] bytes = str.getBytes("UTF-8");
            result = Base64.getEncoder().encodeToString(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
