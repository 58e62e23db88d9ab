/*
 * Signs request content as the MD5 digest of its UTF-8 bytes, written as 32 lower-case hex
 * characters.
 */
package com.dallavan.checkcommon.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signature: the MD5 digest of the joined values, as lower-case hex.
 */
public class SignUtils {

    public static String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte into 0 to 255, so -1 gives "ff" and 5
                // gives "05", always two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
