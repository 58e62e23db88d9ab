/*
 * register puts three empty runtime maps into server.data before adding the routes, so every route
 * and issueSmsCode can rely on them being present. The captcha route stores a four-digit text
 * under the phone number. issueSmsCode removes that text on its first check whether or not the
 * code matches, so each captcha can be tried only once. Uploads are kept under a random hex name
 * plus the original extension, and upload/file returns those bytes by that name. Multipart.files
 * splits the body on the boundary taken from Content-Type. It keeps only parts whose headers carry
 * a filename, and takes their bytes from after the blank line to just before the CRLF that
 * precedes the next boundary.
 */
package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Endpoints for common: captcha image and SMS code, system parameters, dictionaries,
 * hospital areas and details, inpatient records, digital-ward pages, image upload, and the
 * cancel of a forced password change. Runtime state lives in data beside the seeded tables:
 * "captchas" (mobile -> captcha text), "smsCodes" (mobile -> SMS code issued, for tests to read)
 * and "uploads" (name -> file bytes).
 */
class CommonEndpoints {

    /**
     * Paths a user who must change the password may still call.
     */
    static final Set<String> PASSWORD_PATHS = new HashSet<>(Arrays.asList(
            "auth/ainfo/cancelPwd", "auth/ainfo/modifypassword"));

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(HospitalServer server) {
        server.data.put("captchas", new JSONObject());
        server.data.put("smsCodes", new JSONObject());
        server.data.put("uploads", new JSONObject());

        server.route("securityCodeImage/getCheckCodeImg", call -> {
            String mobile = call.require("phoneNo");
            String text = digits(4);
            server.data.getJSONObject("captchas").put(mobile, text);
            return new HospitalServer.Raw("image/png", captchaImage(text));
        });
        server.route("util/phonecode", call -> issueSmsCode(server, call));

        server.route("sysParameter/getSysParameter", call -> {
            String key = call.require("parameterKey");
            for (JSONObject row : server.table("sysParameters").toJavaList(JSONObject.class)) {
                if (key.equals(row.getString("parameterKey"))) {
                    return row;
                }
            }
            throw new ApiError(400, "参数" + key + "不存在");
        });

        server.route("util/getDictionaryListByDictionaryId", call -> {
            String dictionaryId = call.require("dictionaryId");
            for (JSONObject row : server.table("dictionaries").toJavaList(JSONObject.class)) {
                if (dictionaryId.equals(row.getString("dictionaryId"))) {
                    return row;
                }
            }
            throw new ApiError(400, "字典" + dictionaryId + "不存在");
        });

        server.route("news/getHosptialInfo", call -> {
            JSONObject info = new JSONObject();
            info.put("hosptialInfo", server.table("hospitalAreas"));
            return info;
        });
        server.route("getOrgByOrgCode", call -> area(server, "code", call.require("hospitalCode")));
        server.route("auth/hos/detail", call -> area(server, "id", call.require("orgId")));

        server.route("auth/hospitalization/listHospitalizationRecord", call -> {
            String hospitalCode = call.require("hospitalCode");
            String queryType = call.require("queryType");
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("hospitalizationRecords").toJavaList(JSONObject.class)) {
                if (!hospitalCode.equals(row.getString("organizationId"))) {
                    continue;
                }
                boolean match;
                if ("4".equals(queryType)) {
                    match = call.require("inHospitalRecordCode").equals(row.getString("inHospitalRecordCode"));
                } else {
                    match = call.require("patientIdentityCardType").equals(row.getString("patientIdentityCardType"))
                            && call.require("patientIdentityCardNumber").equals(row.getString("patientIdentityCardNumber"));
                }
                if (match) {
                    list.add(row);
                }
            }
            return list;
        });

        server.route("auth/digitalWard/queryDigitalWardFuncUrl", call -> {
            String type = call.require("digitalWardFuncType");
            for (JSONObject row : server.table("digitalWardFuncs").toJavaList(JSONObject.class)) {
                if (type.equals(row.getString("digitalWardFuncType"))) {
                    return row;
                }
            }
            throw new ApiError(400, "未开通该数字化病房功能");
        });

        server.route("upload/uploadImage", call -> {
            List<Multipart.Part> files = Multipart.files(call);
            if (files.isEmpty()) {
                throw new ApiError(400, "images不能为空");
            }
            JSONArray urls = new JSONArray();
            for (Multipart.Part file : files) {
                String name = UUID.randomUUID().toString().replace("-", "") + extension(file.filename);
                server.data.getJSONObject("uploads").put(name, file.bytes);
                urls.add(server.getHost() + HospitalServer.API + "upload/file?name=" + name);
            }
            return urls;
        });
        server.route("upload/file", call -> {
            byte[] bytes = (byte[]) server.data.getJSONObject("uploads").get(call.require("name"));
            if (bytes == null) {
                throw new ApiError(404, "文件不存在");
            }
            return new HospitalServer.Raw("application/octet-stream", bytes);
        });

        server.route("auth/ainfo/cancelPwd", call -> {
            call.user.put("mustModifyPwd", false);
            return null;
        });
    }

    /**
     * Checks the captcha shown for the mobile (used once) and issues a six-digit SMS code for it.
     */
    static Object issueSmsCode(HospitalServer server, Call call) throws ApiError {
        String mobile = call.require("mobile");
        String verifyCode = call.require("verifyCode");
        Object captcha = server.data.getJSONObject("captchas").remove(mobile);
        if (captcha == null || !verifyCode.equalsIgnoreCase(captcha.toString())) {
            throw new ApiError(400, "图形验证码错误");
        }
        server.data.getJSONObject("smsCodes").put(mobile, digits(6));
        return null;
    }

    private static JSONObject area(HospitalServer server, String key, String value) throws ApiError {
        for (JSONObject row : server.table("hospitalAreas").toJavaList(JSONObject.class)) {
            if (value.equals(row.getString(key))) {
                return row;
            }
        }
        throw new ApiError(400, "院区不存在");
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot);
    }

    private static byte[] captchaImage(String text) {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 14, 29);
        g.dispose();
        return png(image);
    }

    /**
     * The image as PNG bytes.
     */
    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The file parts of a multipart/form-data body.
     */
    static class Multipart {

        static class Part {
            String filename;
            byte[] bytes;
        }

        static List<Part> files(Call call) {
            List<Part> parts = new ArrayList<>();
            String type = call.header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            byte[] boundary = ("--" + type.substring(at + "boundary=".length()).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = call.body;
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headersStart);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (headersEnd > 0 && headersEnd < next) {
                    String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                    int name = headers.indexOf("filename=\"");
                    if (name >= 0) {
                        Part part = new Part();
                        part.filename = headers.substring(name + 10, headers.indexOf('"', name + 10));
                        part.bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                        parts.add(part);
                    }
                }
                start = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
