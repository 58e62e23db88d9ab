package com.dallavan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints for addresses: the regions by parent (pid 1 gives the provinces) and each
 * user's shipping addresses ("shippingAddresses", uid = the user's id), at most one of them the
 * default.
 */
class AddressEndpoints {

    static void register(HospitalServer server) {
        server.route("auth/shippingAddress/getRegionLevelList", call -> {
            int pid = Integer.parseInt(call.require("pid"));
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("regions").toJavaList(JSONObject.class)) {
                if (row.getIntValue("pid") == pid) {
                    list.add(row);
                }
            }
            return list;
        });
        server.route("auth/shippingAddress/list", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject row : server.table("shippingAddresses").toJavaList(JSONObject.class)) {
                if (row.getIntValue("uid") == call.user.getIntValue("id")) {
                    list.add(row);
                }
            }
            return list;
        });
        server.route("auth/shippingAddress/addOrUpdate", call -> {
            JSONObject address = call.param("id") == null ? new JSONObject(true) : own(server, call);
            for (String name : new String[]{"consigneeName", "consigneePhone", "province", "city", "county",
                    "provinceId", "cityId", "countyId", "detailedAddress"}) {
                address.put(name, call.require(name));
            }
            if (!call.require("consigneePhone").matches("1\\d{10}")) {
                throw new ApiError(400, "手机号码格式不正确");
            }
            address.put("isDefault", call.params.getIntValue("isDefault"));
            JSONArray table = server.table("shippingAddresses");
            if (address.getIntValue("isDefault") == 1) {
                for (int i = 0; i < table.size(); i++) {
                    if (table.getJSONObject(i).getIntValue("uid") == call.user.getIntValue("id")) {
                        table.getJSONObject(i).put("isDefault", 0);
                    }
                }
                address.put("isDefault", 1);
            }
            if (!address.containsKey("id")) {
                int id = 0;
                for (int i = 0; i < table.size(); i++) {
                    id = Math.max(id, table.getJSONObject(i).getIntValue("id"));
                }
                address.put("id", id + 1);
                address.put("uid", call.user.getIntValue("id"));
                table.add(address);
            }
            return address;
        });
        server.route("auth/shippingAddress/delete", call -> {
            server.table("shippingAddresses").remove(own(server, call));
            return null;
        });
    }

    /**
     * The caller's address with the id sent; an error answer for another user's or none.
     */
    private static JSONObject own(HospitalServer server, Call call) throws ApiError {
        int id = Integer.parseInt(call.require("id"));
        JSONArray table = server.table("shippingAddresses");
        for (int i = 0; i < table.size(); i++) {
            JSONObject row = table.getJSONObject(i);
            if (row.getIntValue("id") == id && row.getIntValue("uid") == call.user.getIntValue("id")) {
                return row;
            }
        }
        throw new ApiError(400, "地址不存在");
    }
}
