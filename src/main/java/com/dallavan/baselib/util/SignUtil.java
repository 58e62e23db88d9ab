/*
 * Builds request signatures. Values are joined in sorted-key order and hashed to lower-case hex
 * MD5. signedCommon puts the shared request fields, each request's parameters and the signature
 * into one sorted map.
 */
package com.dallavan.baselib.util;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.utils.DeviceUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Request signature: the MD5 digest of the joined values, as lower-case hex.
 */
public class SignUtil {

    public static String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // "%02x" keeps leading zeros, so the result is always 32 characters.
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
        // Only the values are joined, in the map's key order. Keys never enter the signed text.
        for (Object value : values.values()) {
            if (value instanceof List) {
                // A list becomes its JSON array text, for example ["a","b"].
                sb.append(JSON.toJSONString(value));
            } else if (value != null) {
                // StringBuilder.append(Object) adds the toString of what JSON.toJSON returns.
                sb.append(JSON.toJSON(value));
            }
        }
        return sign(sb.toString());
    }

    /**
     * sn, token, utype, device and timestamp, plus sign: the signValues of these and of the params.
     */
    public static TreeMap<String, Object> signedCommon(String sn, String token, Map<String, ?> params) {
        TreeMap<String, Object> common = new TreeMap<>();
        common.put("sn", sn);
        common.put("token", token);
        common.put("utype", "1");
        common.put("device", DeviceUtil.getDeviceId(AppContext.getContext()));
        common.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Common fields and params are merged into one sorted map, so they interleave by key. With
        // params a and page the order is a, device, page, sn, timestamp, token, utype.
        TreeMap<String, Object> values = new TreeMap<>(common);
        // A param with the same key as a common field replaces it in the signed values only. The
        // returned map keeps the common value.
        values.putAll(params);
        // sign is added after signing, so it is never part of its own input. The params are not in
        // the returned map and must be sent alongside it.
        common.put("sign", signValues(values));
        return common;
    }
}
