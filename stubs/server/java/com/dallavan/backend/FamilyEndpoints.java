package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Endpoints for family: each account's patients ("contacts", uid = the account's id; the
 * account holder's own record has relation "0" and is made by auth/ainfo/modify), their bound
 * hospital cards (hisBusCardList; certificationValidityPeriod "1" while they have one, else "2"),
 * the hospital's archives with the reserved phone and the cards it issued ("hisArchives"), and the
 * certificate-photo verifications (certifyState "2" while under review, "0" before any).
 */
class FamilyEndpoints {

    private static final int MAX_PATIENTS = 6;

    static void register(HospitalServer server) {
        server.route("auth/ainfo/contact/list", call -> {
            JSONArray list = new JSONArray();
            JSONObject self = self(server, call);
            if (self != null) {
                list.add(self);
            }
            for (JSONObject row : server.table("contacts").toJavaList(JSONObject.class)) {
                if (row.getIntValue("uid") == call.user.getIntValue("id") && !"0".equals(row.getString("relation"))) {
                    list.add(row);
                }
            }
            return list;
        });
        server.route("auth/ainfo/contact/add", call -> {
            int count = 0;
            for (JSONObject row : server.table("contacts").toJavaList(JSONObject.class)) {
                if (row.getIntValue("uid") == call.user.getIntValue("id")) {
                    count++;
                    if (call.require("idcard").equalsIgnoreCase(row.getString("idcard"))) {
                        throw new ApiError(400, "该就诊人已添加");
                    }
                }
            }
            if (count >= MAX_PATIENTS) {
                throw new ApiError(400, "最多只能添加" + MAX_PATIENTS + "人");
            }
            JSONObject member = new JSONObject(true);
            member.put("id", nextId(server.table("contacts"), "id"));
            member.put("uid", call.user.getIntValue("id"));
            fill(member, call);
            member.put("certificationValidityPeriod", "2");
            member.put("certified", "0");
            member.put("hisBusCardList", new JSONArray());
            server.table("contacts").add(member);
            return member;
        });
        server.route("auth/ainfo/contact/update", call -> {
            JSONObject member = member(server, call, call.require("id"));
            fill(member, call);
            return null;
        });
        server.route("auth/ainfo/contact/del", call -> {
            JSONObject member = member(server, call, call.require("fid"));
            if ("0".equals(member.getString("relation"))) {
                throw new ApiError(400, "不能删除本人");
            }
            server.table("contacts").remove(member);
            return null;
        });

        server.route("auth/ainfo/detail", call -> {
            JSONObject self = self(server, call);
            JSONObject detail = new JSONObject(true);
            detail.put("uid", call.user.getIntValue("id"));
            detail.put("mobile", call.user.getString("mobile"));
            detail.put("realname", call.user.getString("realname"));
            if (self != null) {
                detail.put("realname", self.getString("realname"));
                detail.put("sexcode", self.getIntValue("sexcode"));
                detail.put("birthdate", parseDate(self.getString("birthdate")).getTime());
                detail.put("cardtype", self.getString("cardtype"));
                detail.put("idcard", self.getString("idcard"));
                detail.put("nation", self.getString("nation"));
                detail.put("province", self.getString("province"));
                detail.put("city", self.getString("city"));
                detail.put("area", self.getString("area"));
                detail.put("addressstr", self.getString("address"));
            }
            return detail;
        });
        server.route("auth/ainfo/modify", call -> {
            if (call.user.getIntValue("id") != Integer.parseInt(call.require("uid"))) {
                throw new ApiError(400, "用户不存在");
            }
            // the form is checked whole before the profile changes (or is created)
            JSONObject form = new JSONObject(true);
            fill(form, call);
            JSONObject self = self(server, call);
            if (self == null) {
                self = new JSONObject(true);
                self.put("id", nextId(server.table("contacts"), "id"));
                self.put("uid", call.user.getIntValue("id"));
                self.put("relation", "0");
                self.put("certificationValidityPeriod", "2");
                self.put("certified", "0");
                self.put("hisBusCardList", new JSONArray());
                server.table("contacts").add(self);
            }
            String relation = self.getString("relation");
            self.putAll(form);
            self.put("relation", relation);
            for (String name : new String[]{"realname", "cardtype", "idcard", "nation", "address", "province", "city", "area"}) {
                call.user.put(name, self.get(name));
            }
            call.user.put("sexcode", self.getIntValue("sexcode"));
            call.user.put("birthdate", parseDate(self.getString("birthdate")).getTime());
            return null;
        });

        server.route("auth/register/getHisPhone", call -> {
            call.require("hospitalCode");
            JSONObject member = member(server, call, call.param("fid"));
            JSONArray found = new JSONArray();
            for (JSONObject archive : server.table("hisArchives").toJavaList(JSONObject.class)) {
                if (member.getString("idcard").equalsIgnoreCase(archive.getString("idcard"))) {
                    found.add(archive);
                }
            }
            if ("2".equals(call.require("operationType"))) {
                if (found.isEmpty() && age(member.getString("birthdate")) < 6 && call.param("guardianName") == null) {
                    throw new ApiError(400, "未满6周岁的就诊人须填写监护人信息");
                }
                if (found.isEmpty()) {
                    found.add(createArchive(server, member, call));
                }
            }
            JSONArray list = new JSONArray();
            for (Object o : found) {
                JSONObject archive = (JSONObject) o;
                JSONObject vo = new JSONObject(true);
                vo.put("phone", archive.getString("phone"));
                vo.put("listMedicalCard", archive.getJSONArray("cards"));
                list.add(vo);
            }
            if (list.isEmpty()) {
                call.msg = "未查询到" + member.getString("realname") + "在本院的就诊档案，是否在线建档？";
            }
            return list;
        });
        server.route("auth/ainfo/card/adds", call -> {
            call.require("hospitalCode");
            JSONObject member = member(server, call, call.param("fid"));
            String phone = call.require("phoneNo");
            Object code = server.data.getJSONObject("smsCodes").get(phone);
            if (code == null || !code.toString().equals(call.require("verificationCode"))) {
                throw new ApiError(400, "验证码错误");
            }
            JSONArray cards = call.params.getJSONArray("listMedicalCard");
            if (cards == null || cards.isEmpty()) {
                throw new ApiError(400, "请选择就诊卡");
            }
            JSONArray bind = new JSONArray();
            for (int i = 0; i < cards.size(); i++) {
                bind.add(archiveCard(server, cards.getJSONObject(i), phone, member));
            }
            server.data.getJSONObject("smsCodes").remove(phone);
            JSONArray bound = member.getJSONArray("hisBusCardList");
            for (Object card : bind) {
                if (!bound.contains(card)) {
                    bound.add(card);
                }
            }
            member.put("patientcode", ((JSONObject) bind.get(0)).getString("patientCode"));
            member.put("certificationValidityPeriod", "1");
            return null;
        });
        server.route("auth/ainfo/card/del", call -> {
            JSONObject member = member(server, call, call.param("fid"));
            JSONArray bound = member.getJSONArray("hisBusCardList");
            for (int i = 0; i < bound.size(); i++) {
                JSONObject card = bound.getJSONObject(i);
                if (card.getString("patientCode").equals(call.require("patientCode"))
                        && card.getString("patientMedicalCardType").equals(call.require("patientMedicalCardType"))
                        && card.getString("patientMedicalCardNumber").equals(call.require("patientMedicalCardNumber"))) {
                    bound.remove(i);
                    if (bound.isEmpty()) {
                        member.put("certificationValidityPeriod", "2");
                    }
                    return null;
                }
            }
            throw new ApiError(400, "未找到该就诊卡");
        });

        server.route("auth/ainfo/queryCertifiedStatus", call -> {
            JSONObject member = member(server, call, call.require("id"));
            JSONObject status = new JSONObject(true);
            status.put("certificationValidityPeriod", member.containsKey("certifyState") ? member.getString("certifyState") : "0");
            status.put("faceCertificationValidityPeriod", member.containsKey("faceCertifyState") ? member.getString("faceCertifyState") : "0");
            return status;
        });
        server.route("auth/ainfo/saveVerifyInfo", call -> {
            JSONObject member = member(server, call, call.require("id"));
            call.require("avatar");
            if (!member.getString("idcard").equalsIgnoreCase(call.require("idOrNo"))) {
                throw new ApiError(400, "证件号码与就诊人不符");
            }
            JSONObject record = new JSONObject(true);
            record.putAll(call.params);
            member.put("verifyInfo", record);
            member.put("certifyState", "2");
            member.put("certified", "2");
            return null;
        });
    }

    /**
     * The account holder's own record (relation "0"), or null before the profile is completed.
     */
    private static JSONObject self(HospitalServer server, Call call) {
        for (JSONObject row : server.table("contacts").toJavaList(JSONObject.class)) {
            if (row.getIntValue("uid") == call.user.getIntValue("id") && "0".equals(row.getString("relation"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The caller's patient with this id; an empty fid means the caller's own record.
     */
    private static JSONObject member(HospitalServer server, Call call, String fid) throws ApiError {
        JSONObject found = fid == null || fid.isEmpty() || fid.equals(call.user.getString("id")) ? self(server, call) : null;
        for (JSONObject row : server.table("contacts").toJavaList(JSONObject.class)) {
            if (found == null && fid != null && !fid.isEmpty() && row.getIntValue("uid") == call.user.getIntValue("id")
                    && row.getString("id").equals(fid)) {
                found = row;
            }
        }
        if (found == null) {
            throw new ApiError(400, "就诊人不存在");
        }
        return found;
    }

    /**
     * Copies the form fields of a patient from the call; a region not given is empty text.
     */
    private static void fill(JSONObject member, Call call) throws ApiError {
        for (String name : new String[]{"realname", "cardtype", "idcard", "birthdate"}) {
            member.put(name, call.require(name));
        }
        for (String name : new String[]{"mobile", "relation", "nation", "address"}) {
            member.put(name, call.param(name));
        }
        for (String name : new String[]{"province", "city", "area"}) {
            member.put(name, call.param(name) == null ? "" : call.param(name));
        }
        member.put("sexcode", Integer.parseInt(call.require("sexcode")));
        member.put("birthdate", new SimpleDateFormat("yyyy-MM-dd").format(parseDate(call.require("birthdate"))) + " 00:00:00");
    }

    /**
     * The hospital card the archives issued under this patient code, number and type, when the
     * archive has this reserved phone and is the patient's; as a bound card of the patient.
     */
    private static JSONObject archiveCard(HospitalServer server, JSONObject card, String phone, JSONObject member) throws ApiError {
        for (JSONObject archive : server.table("hisArchives").toJavaList(JSONObject.class)) {
            if (!phone.equals(archive.getString("phone")) || !member.getString("idcard").equalsIgnoreCase(archive.getString("idcard"))) {
                continue;
            }
            for (JSONObject issued : archive.getJSONArray("cards").toJavaList(JSONObject.class)) {
                if (issued.getString("patientCode").equals(card.getString("patientCode"))
                        && issued.getString("patientMedicalCardNumber").equals(card.getString("patientMedicalCardNumber"))
                        && issued.getString("patientMedicalCardType").equals(card.getString("patientMedicalCardType"))) {
                    JSONObject bound = new JSONObject(true);
                    bound.put("patientName", member.getString("realname"));
                    bound.put("patientCode", issued.getString("patientCode"));
                    bound.put("patientMobile", phone);
                    bound.put("patientMedicalCardNumber", issued.getString("patientMedicalCardNumber"));
                    bound.put("patientMedicalCardType", issued.getString("patientMedicalCardType"));
                    bound.put("patientMedicalCardName", issued.getString("patientMedicalCardName"));
                    return bound;
                }
            }
        }
        throw new ApiError(400, "就诊卡信息有误");
    }

    /**
     * A new archive for the patient with one card, the patient's mobile as its reserved phone.
     */
    private static JSONObject createArchive(HospitalServer server, JSONObject member, Call call) throws ApiError {
        JSONArray archives = server.table("hisArchives");
        String patientCode = "P" + (9000000 + archives.size() + 1);
        JSONObject card = new JSONObject(true);
        card.put("patientCode", patientCode);
        card.put("patientMedicalCardNumber", patientCode.substring(1));
        card.put("patientMedicalCardType", "1");
        card.put("patientMedicalCardName", "就诊卡");
        card.put("patientNature", "自费");
        card.put("platformMpi", "MPI" + patientCode.substring(1));
        JSONObject archive = new JSONObject(true);
        archive.put("hospitalCode", call.require("hospitalCode"));
        archive.put("patientCode", patientCode);
        archive.put("name", member.getString("realname"));
        archive.put("cardtype", member.getString("cardtype"));
        archive.put("idcard", member.getString("idcard"));
        archive.put("phone", call.require("patientMobile"));
        for (String name : new String[]{"guardianName", "guardianCardType", "guardianCardNumber", "guardianMobile"}) {
            archive.put(name, call.param(name));
        }
        JSONArray cards = new JSONArray();
        cards.add(card);
        archive.put("cards", cards);
        archives.add(archive);
        return archive;
    }

    private static int nextId(JSONArray table, String key) {
        int id = 0;
        for (int i = 0; i < table.size(); i++) {
            id = Math.max(id, table.getJSONObject(i).getIntValue(key));
        }
        return id + 1;
    }

    private static Date parseDate(String text) throws ApiError {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text.substring(0, 10));
        } catch (Exception e) {
            throw new ApiError(400, "出生日期格式不正确");
        }
    }

    private static int age(String birthdate) throws ApiError {
        Calendar born = Calendar.getInstance();
        born.setTime(parseDate(birthdate));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }
}
