/*
 * Parsed from the message's ext JSON by field name. ExtMsgUtil writes only patientName, so those
 * messages have a null msgType and null visibleUsers.
 */
package com.dallavan.chat.model.ext;

import java.util.List;

/**
 * The extension ("ext" attribute) of a chat message: the patient's name on the patient's messages;
 * on a notice the kind of notice (msgType, "end" when the consultation ends) and the IM users it
 * is shown to.
 */
public class ExtVo {
    public String patientName;
    public String msgType;
    public List<String> visibleUsers;

    /**
     * A null list lists nobody, so the notice stays hidden.
     */
    public boolean containsVisibleUser(String userId) {
        return visibleUsers != null && visibleUsers.contains(userId);
    }

    public boolean isEndMsg() {
        return "end".equals(msgType);
    }
}
