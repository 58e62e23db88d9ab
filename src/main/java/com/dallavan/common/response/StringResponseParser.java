/*
 * Unwraps the server's JSON envelope into its raw data string, with parse delegating to
 * parseString. On code 200 it returns the data or a fallback marker. Codes -98, -99 and -500 post
 * account events on the default EventBus and yield null. Code -4 and any other code throw
 * ApiException.
 */
package com.dallavan.common.response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.common.R;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.BaseHttpResultVo;
import com.dallavan.http.exception.ApiException;
import com.dallavan.http.parser.IParser;

import org.greenrobot.eventbus.EventBus;

public class StringResponseParser implements IParser<String> {

    @Override
    public String parse(String response) throws ApiException {
        return parseString(response);
    }

    public String parseString(String response) throws ApiException {
        // Null is returned when the response or the parsed envelope is null, and after each
        // event-posting code.
        if (response != null) {
            BaseHttpResultVo vo = JSON.parseObject(response, BaseHttpResultVo.class);
            if (vo != null) {
                if (vo.code == 200) {
                    // A success with null or empty data still returns the non-null "OK", so
                    // callers can tell success apart from the null returned after event-posting
                    // codes.
                    if (TextUtils.isEmpty(vo.data))
                        return "OK";
                    return vo.data;
                } else {
                    switch (vo.code) {
                        case -4:
                            // This code throws a fixed message instead of the server's message.
                            throw new ApiException("校验不通过");
                        case -98:
                            EventBus.getDefault().post(
                                    new Event<>("CommonModifyPassWordEvent",
                                            DimenUtil.getString(R.string.common_account_need_modify_password))
                            );
                            break;
                        case -99:
                            EventBus.getDefault().post(
                                    new Event<>("SSOLoginEvent",
                                            DimenUtil.getString(R.string.common_account_need_relogin))
                            );
                            break;
                        case -500:
                            //当前账号在其他设备登录
                            EventBus.getDefault().post(new Event<>("SSOLoginEvent",
                                    DimenUtil.getString(R.string.common_account_conflict)));
                            // Besides asking for a new login, -500 also clears the stored session.
                            UserSession.clearSession();
                            break;
                        default:
                            // Any other failure code passes the server's message to the caller.
                            throw new ApiException(vo.message);
                    }
                }
            }
        }
        return null;
    }
}
