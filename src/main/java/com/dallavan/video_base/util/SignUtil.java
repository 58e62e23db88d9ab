/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 lowercase hex
 * characters. Both checked exceptions are rethrown wrapped in RuntimeException.
 */
package com.dallavan.video_base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of the video gateway's request signature.
 */
public class SignUtil {
    public static String sign(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero and formats a byte as unsigned, so 0x0a gives "0a"
                // and -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
