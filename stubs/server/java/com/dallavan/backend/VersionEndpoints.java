package com.dallavan.backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Endpoint of issue 4, update: the newest release of an app, when it is newer than the caller's.
 */
class VersionEndpoints {

    static void register(HospitalServer server) {
        server.route("version", call -> {
            String appcode = call.require("appcode");
            String appversion = call.require("appversion");
            JSONObject newest = null;
            for (JSONObject row : server.table("appVersions").toJavaList(JSONObject.class)) {
                if (appcode.equals(row.getString("appcode"))
                        && compare(row.getString("appversion"), newest == null ? appversion : newest.getString("appversion")) > 0) {
                    newest = row;
                }
            }
            return newest;
        });
    }

    /**
     * Compares dotted versions part by part as numbers (1.10.0 > 1.9.2).
     */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
