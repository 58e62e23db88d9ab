package com.dallavan.video_base.util;

import java.io.UnsupportedEncodingException;

import sun.misc.BASE64Encoder;

public class Base64Util {
    /**
     * Encodes the UTF-8 bytes; returns null if UTF-8 is unsupported and throws on null input.
     */
    public static String encodeBase64(String str) {
        String result = null;
        try {
            byte[] bytes = str.getBytes("UTF-8");
            result = new BASE64Encoder().encode(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
