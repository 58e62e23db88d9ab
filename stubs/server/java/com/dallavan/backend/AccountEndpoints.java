/*
 * Installs the account routes on the server through register. Each route checks its input with the
 * find, registered and checkSmsCode helpers, which refuse with an ApiError, and then changes the
 * matching row of "users" in place. Some calls must come in order. A code from
 * util/sendsmscode4auth or findpsw/mobileisexists must be issued before register or
 * findpsw/modifypwd can use it. The old mobile change needs auth/ainfo/verify/mobile or
 * findpsw/checkcard to pass before auth/ainfo/modify/mobile.
 */
package com.dallavan.backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Endpoints for account: login by password or SMS code, registration, the SMS codes for
 * registration and password recovery, password recovery and change, and the mobile change in its
 * new (JSON, one step) and old (FORM, verify then change) forms. Accounts are the rows of "users";
 * a password is kept as the app sends it (EncryptUtil.encrypt output). Runtime state lives on the
 * row: "loginFailures" (wrong passwords in a row; five lock password login until a code login or a
 * reset) and "mobileVerified" (the old mobile change's first step passed). SMS codes are those
 * CommonEndpoints issues into "smsCodes".
 */
class AccountEndpoints {

    private static final int MAX_LOGIN_FAILURES = 5;

    static void register(HospitalServer server) {
        server.route("login", call -> {
            JSONObject user = registered(server, call.require("username"));
            String password = call.require("password");
            // The count grows by one on each wrong password. From 3, a wrong password makes it 4
            // and the answer says 1 try is left. The next wrong one makes 5. From then on the
            // route throws -501 without comparing the password, even a correct one, because the
            // comparison runs only below the limit.
            int failures = user.getIntValue("loginFailures");
            if (failures < MAX_LOGIN_FAILURES) {
                if (password.equals(user.getString("password"))) {
                    // A correct password below the limit logs in, and login resets the count to 0.
                    return login(server, user);
                }
                user.put("loginFailures", ++failures);
            }
            if (failures >= MAX_LOGIN_FAILURES) {
                throw new ApiError(-501, "密码错误次数过多，请使用验证码登录或找回密码");
            }
            throw new ApiError(-100, "账号或密码错误，您还可以尝试" + (MAX_LOGIN_FAILURES - failures) + "次");
        });
        server.route("phonecodelogin", call -> {
            String mobile = call.require("mobile");
            // The mobile must be registered before the code is checked, so an unknown mobile fails
            // as unregistered and keeps its code. A successful code login also resets the failure
            // count, which unlocks password login.
            JSONObject user = registered(server, mobile);
            checkSmsCode(server, mobile, call.require("code"));
            return login(server, user);
        });

        server.route("util/sendsmscode4auth", call -> {
            // Registration codes go only to unregistered mobiles.
            if (find(server, call.require("mobile")) != null) {
                throw new ApiError(400, "该手机号已注册");
            }
            return CommonEndpoints.issueSmsCode(server, call);
        });
        server.route("register", call -> {
            String mobile = call.require("mobile");
            String password = call.require("password");
            // This check repeats the one made when the code was issued, so a mobile registered in
            // between is refused. It runs before checkSmsCode, so a refused registration does not
            // use up the code.
            if (find(server, mobile) != null) {
                throw new ApiError(400, "该手机号已注册");
            }
            checkSmsCode(server, mobile, call.require("code"));
            JSONObject hospital = null;
            // The loop takes the last area row whose "pcode" is empty, so a later such row wins
            // over an earlier one.
            for (Object row : server.table("hospitalAreas")) {
                if (((JSONObject) row).getString("pcode").isEmpty()) {
                    hospital = (JSONObject) row;
                }
            }
            // The new id is one above the largest present. Ids 1, 4 and 2 give 5 and sn "SN5"; an
            // empty table gives 1.
            int id = 0;
            for (Object row : server.table("users")) {
                id = Math.max(id, ((JSONObject) row).getIntValue("id"));
            }
            // With true, the fastjson object keeps its keys in insertion order.
            JSONObject user = new JSONObject(true);
            user.put("id", id + 1);
            user.put("mobile", mobile);
            user.put("sn", "SN" + (id + 1));
            user.put("hospitalCode", hospital.getString("code"));
            user.put("title", hospital.getString("title"));
            user.put("password", password);
            server.table("users").add(user);
            return null;
        });

        server.route("findpsw/mobileisexists", call -> {
            // Recovery codes go only to registered mobiles, the reverse of the registration code
            // route.
            registered(server, call.require("mobile"));
            return CommonEndpoints.issueSmsCode(server, call);
        });
        server.route("findpsw/modifypwd", call -> {
            String mobile = call.require("mobile");
            JSONObject user = registered(server, mobile);
            String password = call.require("password");
            checkSmsCode(server, mobile, call.require("code"));
            user.put("password", password);
            // A reset password also clears the lock left by five failures.
            user.put("loginFailures", 0);
            return null;
        });

        server.route("auth/ainfo/modifypassword", call -> {
            String oldpwd = call.require("oldpwd");
            String newpwd = call.require("newpwd");
            // Both values are compared in the form the app sends.
            if (!oldpwd.equals(call.user.getString("password"))) {
                throw new ApiError(400, "原密码错误");
            }
            call.user.put("password", newpwd);
            call.user.put("mustModifyPwd", false);
            return null;
        });

        server.route("auth/ainfo/verify/mobile", call -> {
            String mobile = call.require("mobile");
            if (!mobile.equals(call.user.getString("mobile"))) {
                throw new ApiError(400, "手机号与当前账号不符");
            }
            checkSmsCode(server, mobile, call.require("code"));
            // This marks the flag that the old form of modify/mobile requires.
            call.user.put("mobileVerified", true);
            return null;
        });
        server.route("findpsw/checkcard", call -> {
            // Unlike verify/mobile, this route does not use the logged-in account. It marks
            // whichever account owns the given mobile, matching the ID card ignoring case.
            JSONObject user = registered(server, call.require("mobile"));
            if (!call.require("idcard").equalsIgnoreCase(user.getString("idcard"))) {
                throw new ApiError(400, "证件号码与账号不符");
            }
            user.put("mobileVerified", true);
            return null;
        });
        server.route("auth/ainfo/modify/mobile", call -> {
            JSONObject user = call.user;
            String mobile;
            String code;
            // A newMobilePhoneNo parameter selects the new form. modifyType 3 proves the account
            // by its password, and 2 by its old mobile and ID card. Any other type is refused
            // before any code is checked.
            if (call.params.containsKey("newMobilePhoneNo")) {
                String modifyType = call.require("modifyType");
                if ("3".equals(modifyType)) {
                    if (!call.require("password").equals(user.getString("password"))) {
                        throw new ApiError(400, "登录密码错误");
                    }
                } else if ("2".equals(modifyType)) {
                    if (!call.require("oldMobilePhoneNo").equals(user.getString("mobile"))
                            || !call.require("idCardType").equals(user.getString("cardtype"))
                            || !call.require("idCardNo").equalsIgnoreCase(user.getString("idcard"))) {
                        throw new ApiError(400, "证件信息与账号不符");
                    }
                } else {
                    throw new ApiError(400, "不支持的验证方式");
                }
                mobile = call.require("newMobilePhoneNo");
                code = call.require("newVerificationCode");
            } else {
                if (!user.getBooleanValue("mobileVerified")) {
                    throw new ApiError(400, "请先完成身份验证");
                }
                mobile = call.require("mobile");
                code = call.require("code");
            }
            // The new mobile must belong to no account, including this one, so resubmitting the
            // current mobile is refused.
            if (find(server, mobile) != null) {
                throw new ApiError(400, "该手机号已注册");
            }
            checkSmsCode(server, mobile, code);
            user.put("mobile", mobile);
            // The flag is cleared after each change, so every old-form change needs a fresh first
            // step.
            user.remove("mobileVerified");
            return null;
        });
    }

    /**
     * Opens a session for the account and answers it as the app's LoginUserVo: the row without
     * its password and state, with the token.
     */
    private static JSONObject login(HospitalServer server, JSONObject user) {
        // The reset goes on the stored row, so the account stays unlocked although the answer
        // leaves the count out.
        user.put("loginFailures", 0);
        JSONObject answer = new JSONObject(true);
        // The removals below act on the copy only; the row keeps its password and state.
        answer.putAll(user);
        answer.remove("password");
        answer.remove("loginFailures");
        answer.remove("mobileVerified");
        answer.put("token", server.openSession(user));
        return answer;
    }

    private static JSONObject find(HospitalServer server, String mobile) {
        for (Object row : server.table("users")) {
            // Only a row whose "mobile" equals the given one matches, and the first such row is
            // returned.
            if (mobile.equals(((JSONObject) row).getString("mobile"))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    private static JSONObject registered(HospitalServer server, String mobile) throws ApiError {
        JSONObject user = find(server, mobile);
        if (user == null) {
            throw new ApiError(400, "该手机号未注册");
        }
        return user;
    }

    /**
     * The SMS code last issued to the mobile must match; it is used up by the match.
     */
    private static void checkSmsCode(HospitalServer server, String mobile, String code) throws ApiError {
        // Codes are keyed by mobile, one per mobile. A mobile with no code gives null, so the
        // comparison fails with the wrong-code error. A wrong code leaves the stored one in place
        // for another try.
        JSONObject codes = server.data.getJSONObject("smsCodes");
        if (!code.equals(codes.getString(mobile))) {
            throw new ApiError(400, "短信验证码错误");
        }
        codes.remove(mobile);
    }
}
