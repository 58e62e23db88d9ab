package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Endpoints of the electronic health card: the card of a person, found by certificate (verifyState
 * "0" when the person has none, "1" issued, "2" under review), with the name of its nation;
 * registration issues a card, a change rewrites the holder's details, and an issued card gets its
 * QR code as a base64 PNG.
 */
class HealthCardEndpoints {

    private static final String[] CHANGEABLE = {"gender", "nation", "birthday", "cellphone", "address", "unit"};

    static void register(HospitalServer server) {
        server.route("auth/electronicHealthCard/getElectronicHealthCard", call -> {
            String idType = call.require("idType");
            String idNo = call.require("idNo");
            JSONObject card = find(server, idType, idNo);
            if (card != null) {
                JSONObject answer = (JSONObject) card.clone();
                answer.put("nationText", nationText(server, card.getString("nation")));
                return answer;
            }
            JSONObject none = new JSONObject(true);
            none.put("verifyState", "0");
            none.put("idType", idType);
            none.put("idNo", idNo);
            return none;
        });

        server.route("auth/electronicHealthCard/registerElectronicHealthCard", call -> {
            String idType = call.require("idType");
            String idNo = call.require("idNo");
            if (find(server, idType, idNo) != null) {
                throw new ApiError(400, "该证件已申领电子健康卡");
            }
            JSONObject card = new JSONObject(true);
            card.put("patientId", call.param("patientId"));
            card.put("idType", idType);
            card.put("idNo", idNo);
            card.put("name", call.require("name"));
            card.put("sex", call.require("gender"));
            card.put("nation", call.require("nation"));
            card.put("birthday", call.require("birthday"));
            card.put("cellphone", call.require("cellphone"));
            card.put("address", call.require("address"));
            card.put("unit", call.require("unit"));
            card.put("applyType", call.require("applyType"));
            JSONArray cards = server.table("electronicHealthCards");
            card.put("verifyState", "1");
            card.put("ehealthCardId", String.format("EHC46%011d", cards.size() + 1));
            cards.add(card);
            return card;
        });

        server.route("auth/electronicHealthCard/updateElectronicHealthCard", call -> {
            JSONObject card = byId(server, call.require("eHealthCardId"));
            for (String key : CHANGEABLE) {
                call.require(key);
            }
            card.put("sex", call.param("gender"));
            for (String key : CHANGEABLE) {
                if (!"gender".equals(key)) {
                    card.put(key, call.param(key));
                }
            }
            return card;
        });

        server.route("auth/electronicHealthCard/getElectronicHealthCode", call -> {
            JSONObject card = byId(server, call.require("eHealthCardId"));
            if (!"1".equals(card.getString("verifyState"))) {
                throw new ApiError(400, "电子健康卡尚未发放");
            }
            JSONObject code = new JSONObject(true);
            code.put("ehealthCardId", card.getString("ehealthCardId"));
            code.put("ehealthCode", qrPng(card.getString("ehealthCardId") + ":" + System.currentTimeMillis()));
            return code;
        });
    }

    private static JSONObject find(HospitalServer server, String idType, String idNo) {
        JSONArray cards = server.table("electronicHealthCards");
        for (int i = 0; i < cards.size(); i++) {
            JSONObject row = cards.getJSONObject(i);
            if (idType.equals(row.getString("idType")) && idNo.equals(row.getString("idNo"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The name of the nation code in the "ethnic" dictionary.
     */
    private static String nationText(HospitalServer server, String nation) {
        for (JSONObject row : server.table("dictionaries").toJavaList(JSONObject.class)) {
            if ("ethnic".equals(row.getString("dictionaryId"))) {
                for (JSONObject item : row.getJSONArray("child").toJavaList(JSONObject.class)) {
                    if (item.getString("IDX").equals(nation)) {
                        return item.getString("TITLE");
                    }
                }
            }
        }
        return null;
    }

    private static JSONObject byId(HospitalServer server, String id) throws ApiError {
        JSONArray cards = server.table("electronicHealthCards");
        for (int i = 0; i < cards.size(); i++) {
            JSONObject row = cards.getJSONObject(i);
            if (id.equals(row.getString("ehealthCardId"))) {
                return row;
            }
        }
        throw new ApiError(400, "电子健康卡不存在");
    }

    private static String qrPng(String content) throws ApiError {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (WriterException | IOException e) {
            throw new ApiError(500, "二维码生成失败");
        }
    }
}
