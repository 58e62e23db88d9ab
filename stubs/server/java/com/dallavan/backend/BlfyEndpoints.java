package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

/**
 * Endpoints for medical-record copies: the billing rule ("copyBillingRules"), the delivery
 * and pay modes ("copyDeliveryModes", "copyPayModes"), the photo upload, and the caller's copy
 * applications (runtime "copyApplications"): save, modify, list, detail, cancel. An application is
 * checked by the records office, which only a test does here ({@link #check}, {@link #reject});
 * a checked one is paid through paylib's trade with body caseHistoryId = its id, and counts as
 * paid once that trade is.
 */
public class BlfyEndpoints {

    static final long PAY_SECONDS = 30 * 60;

    private static final String[] FIELDS = {"patientName", "patientIdentityCardType", "patientIdentityCardNumber",
            "patientTelephone", "hospitalCode", "hospitalName", "hospitalizationNumber", "visitingDepartmentName",
            "inDate", "outDate", "applicantType", "applicantIdentityCardType", "consigneeName", "consigneeTelephone",
            "consigneeDetailedAddress", "deliveryModeName", "deliveryModeCode", "payModeName", "payModeCode",
            "copyNumber", "copyType", "applicationDate", "remarkInfo", "copyContentList", "copyUseList",
            "copyApplyPictureInfoList"};

    static void register(HospitalServer server) {
        server.data.put("copyApplications", new JSONArray());

        server.route("auth/sysBillingRule/getSysBillingRule", call -> {
            String hospitalCode = call.require("hospitalCode");
            for (JSONObject row : server.table("copyBillingRules").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(row.getString("hospitalCode"))) {
                    return row;
                }
            }
            throw new ApiError(400, "未配置计费规则");
        });
        server.route("auth/sysPayCof/getDeliveryModeCof", call -> {
            String hospitalCode = call.require("hospitalCode");
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("copyDeliveryModes").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(row.getString("hospitalCode"))) {
                    list.add(row);
                }
            }
            return list;
        });
        server.route("auth/sysPayCof/getPayModeCof", call -> {
            String hospitalCode = call.require("hospitalCode");
            String deliveryModeCode = call.require("deliveryModeCode");
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("copyPayModes").toJavaList(JSONObject.class)) {
                if (hospitalCode.equals(row.getString("hospitalCode")) && deliveryModeCode.equals(row.getString("deliveryModeCode"))) {
                    list.add(row);
                }
            }
            return list;
        });

        server.route("upload/copyApply/uploadPicture", call -> {
            List<CommonEndpoints.Multipart.Part> files = CommonEndpoints.Multipart.files(call);
            if (files.isEmpty()) {
                throw new ApiError(400, "file不能为空");
            }
            CommonEndpoints.Multipart.Part file = files.get(0);
            int dot = file.filename == null ? -1 : file.filename.lastIndexOf('.');
            String name = UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : file.filename.substring(dot));
            server.data.getJSONObject("uploads").put(name, file.bytes);
            JSONObject answer = new JSONObject(true);
            answer.put("fileurl", server.getHost() + HospitalServer.API + "upload/file?name=" + name);
            return answer;
        });

        server.route("auth/copyApply/save", call -> {
            JSONObject application = new JSONObject(true);
            JSONArray applications = server.data.getJSONArray("copyApplications");
            application.put("copyApplyRecordId", "FY" + System.currentTimeMillis() + String.format("%03d", applications.size() + 1));
            application.put("uid", call.user.getIntValue("id"));
            fill(call, application);
            applications.add(application);
            return application.getString("copyApplyRecordId");
        });
        server.route("auth/copyApply/modify", call -> {
            JSONObject application = application(server, call);
            int status = application.getIntValue("copyApplyStatus");
            if (status != 1 && status != 3) {
                throw new ApiError(400, "该申请当前不能修改");
            }
            fill(call, application);
            return application.getString("copyApplyRecordId");
        });
        server.route("auth/copyApply/getList", call -> {
            int pageNo = Math.max(1, call.params.getIntValue("pageNo"));
            int pageSize = call.params.getIntValue("pageSize") > 0 ? call.params.getIntValue("pageSize") : 20;
            JSONArray mine = new JSONArray();
            List<JSONObject> all = server.data.getJSONArray("copyApplications").toJavaList(JSONObject.class);
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).getIntValue("uid") == call.user.getIntValue("id")) {
                    mine.add(view(server, all.get(i)));
                }
            }
            JSONArray page = new JSONArray();
            for (int i = (pageNo - 1) * pageSize; i < mine.size() && i < pageNo * pageSize; i++) {
                page.add(mine.get(i));
            }
            return page;
        });
        server.route("auth/copyApply/getDetail", call -> view(server, application(server, call)));
        server.route("auth/copyApply/cancel", call -> {
            JSONObject application = application(server, call);
            if (application.getIntValue("copyApplyStatus") != 1) {
                throw new ApiError(400, "该申请当前不能取消");
            }
            application.put("copyApplyStatus", 4);
            return null;
        });
    }

    /**
     * Test hook: the records office passes the application, counting the sheets of its copy; the
     * fees are set and the pay time starts.
     */
    public static void check(HospitalServer server, String copyApplyRecordId, int sheets) {
        JSONObject application = find(server, copyApplyRecordId);
        BigDecimal unitPrice = null;
        for (JSONObject row : server.table("copyBillingRules").toJavaList(JSONObject.class)) {
            if (row.getString("hospitalCode").equals(application.getString("hospitalCode"))) {
                unitPrice = row.getBigDecimal("unitPrice");
            }
        }
        BigDecimal distributionFee = BigDecimal.ZERO;
        for (JSONObject row : server.table("copyDeliveryModes").toJavaList(JSONObject.class)) {
            if (row.getString("hospitalCode").equals(application.getString("hospitalCode"))
                    && row.getString("deliveryModeCode").equals(application.getString("deliveryModeCode"))) {
                distributionFee = row.getBigDecimal("distributionFee");
            }
        }
        BigDecimal copyFee = unitPrice.multiply(BigDecimal.valueOf((long) sheets * application.getIntValue("copyNumber")));
        application.put("copyFee", copyFee);
        application.put("distributionFee", distributionFee);
        application.put("totalFee", copyFee.add(distributionFee));
        application.put("copyApplyStatus", 2);
        application.put("checkTime", System.currentTimeMillis());
    }

    /**
     * Test hook: the records office sends the application back with its reason.
     */
    public static void reject(HospitalServer server, String copyApplyRecordId, String reason) {
        JSONObject application = find(server, copyApplyRecordId);
        application.put("copyApplyStatus", 3);
        application.put("rejectReason", reason);
    }

    private static void fill(Call call, JSONObject application) throws ApiError {
        for (String name : new String[]{"patientName", "patientIdentityCardNumber", "hospitalCode", "hospitalizationNumber",
                "consigneeName", "consigneeTelephone", "consigneeDetailedAddress", "deliveryModeCode", "payModeCode"}) {
            call.require(name);
        }
        if (call.params.getIntValue("copyNumber") < 1) {
            throw new ApiError(400, "复印份数不能为空");
        }
        if (call.params.getJSONArray("copyContentList") == null || call.params.getJSONArray("copyContentList").isEmpty()) {
            throw new ApiError(400, "请选择复印内容");
        }
        if (call.params.getJSONArray("copyApplyPictureInfoList") == null || call.params.getJSONArray("copyApplyPictureInfoList").isEmpty()) {
            throw new ApiError(400, "请上传证件照片");
        }
        for (String name : FIELDS) {
            application.put(name, call.params.get(name));
        }
        application.put("copyApplyStatus", 1);
        application.remove("rejectReason");
    }

    private static JSONObject find(HospitalServer server, String copyApplyRecordId) {
        for (JSONObject application : server.data.getJSONArray("copyApplications").toJavaList(JSONObject.class)) {
            if (copyApplyRecordId.equals(application.getString("copyApplyRecordId"))) {
                return application;
            }
        }
        throw new IllegalArgumentException("no application " + copyApplyRecordId);
    }

    /**
     * The caller's application by copyApplyRecordId.
     */
    private static JSONObject application(HospitalServer server, Call call) throws ApiError {
        String id = call.require("copyApplyRecordId");
        for (JSONObject application : server.data.getJSONArray("copyApplications").toJavaList(JSONObject.class)) {
            if (id.equals(application.getString("copyApplyRecordId")) && application.getIntValue("uid") == call.user.getIntValue("id")) {
                return application;
            }
        }
        throw new ApiError(400, "申请记录不存在");
    }

    /**
     * The application as the app reads it: whether a paid trade settled it, and the seconds left to
     * pay a checked, unpaid one.
     */
    private static JSONObject view(HospitalServer server, JSONObject application) {
        JSONObject view = new JSONObject(true);
        view.putAll(application);
        view.remove("uid");
        boolean paid = false;
        for (JSONObject trade : server.data.getJSONArray("payTrades").toJavaList(JSONObject.class)) {
            JSONObject body = trade.getJSONObject("body");
            if (trade.getBooleanValue("paid") && body != null && application.getString("copyApplyRecordId").equals(body.getString("caseHistoryId"))) {
                paid = true;
            }
        }
        view.put("payStatus", paid ? 1 : 0);
        long left = 0;
        if (application.getIntValue("copyApplyStatus") == 2 && !paid) {
            left = Math.max(0, PAY_SECONDS - (System.currentTimeMillis() - application.getLongValue("checkTime")) / 1000);
        }
        view.put("copyApplyPayTimeEnd", left);
        return view;
    }
}
