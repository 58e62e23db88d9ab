package com.dallavan.baselib.util;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.SortedMap;

/**
 * Request signature: the MD5 digest of the joined values, as lower-case hex.
 */
public class SignUtil {

    public static String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs the values in key order: a list as its JSON text, any other value as JSON, nulls left out.
     */
    public static String signValues(SortedMap<String, ?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values.values()) {
            if (value instanceof List) {
                sb.append(JSON.toJSONString(value));
            } else if (value != null) {
                sb.append(JSON.toJSON(value));
            }
        }
        return sign(sb.toString());
    }
}
