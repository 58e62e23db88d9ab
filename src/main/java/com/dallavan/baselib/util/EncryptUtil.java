/*
 * Turns a password string into a 64-character lower-case hex SHA-256 digest of its UTF-8 bytes.
 */
package com.dallavan.baselib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Password encryption for login, registration and password changes: the SHA-256 digest of the
 * password as lower-case hex, so the server compares digests and never receives the password.
 */
public class EncryptUtil {

    public static String encrypt(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // "%02x" keeps the leading zero. A byte 0x0a gives "0a", not "a", so every digest
                // is exactly two characters per byte.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The JDK always has to provide SHA-256, so the checked exception is rethrown as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
