/*
 * Turns a patient name into an ExtVo and stores it as JSON in the message's "ext" string
 * attribute, and parses that attribute back into an ExtVo for the chat rows.
 */
package com.dallavan.chat.helper;

import com.alibaba.fastjson.JSON;
import com.dallavan.chat.model.ext.ExtVo;
import com.hyphenate.chat.EMMessage;

/**
 * Reads and writes a chat message's extension, kept as JSON in its "ext" attribute.
 */
public class ExtMsgUtil {

    public static void setMessageAttributes(EMMessage message, String patientName) {
        ExtVo extVo = new ExtVo();
        extVo.patientName = patientName;
        message.setAttribute("ext", JSON.toJSONString(extVo));
    }

    /**
     * A missing attribute is passed on as null; ChatRowProvider treats a null result as a message
     * with no extension.
     */
    public static ExtVo getExtVo(EMMessage message) {
        return JSON.parseObject(message.getStringAttribute("ext", null), ExtVo.class);
    }
}
