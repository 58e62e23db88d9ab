package com.dallavan.backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Endpoints for update: the newest release of an app, when it is newer than the caller's,
 * with its download address on this server; and the download of a release's APK.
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
            if (newest == null) {
                return null;
            }
            JSONObject answer = new JSONObject(true);
            answer.putAll(newest);
            answer.put("appurl", server.getHost() + HospitalServer.API + "version/apk?appcode=" + appcode
                    + "&appversion=" + newest.getString("appversion"));
            return answer;
        });
        server.route("version/apk", call -> {
            String appcode = call.require("appcode");
            String appversion = call.require("appversion");
            for (JSONObject row : server.table("appVersions").toJavaList(JSONObject.class)) {
                if (appcode.equals(row.getString("appcode")) && appversion.equals(row.getString("appversion"))) {
                    // In this stub the body sent under the Android package media type is just the
                    // row's appurl and des as UTF-8 text, not an installable package.
                    return new HospitalServer.Raw("application/vnd.android.package-archive",
                            (row.getString("appurl") + "\n" + row.getString("des")).getBytes(StandardCharsets.UTF_8));
                }
            }
            throw new ApiError(404, "文件不存在");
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
