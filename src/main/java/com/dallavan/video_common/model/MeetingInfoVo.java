/*
 * Plain fields of a meeting's state, with one rule that derives from connectStatus whether the
 * meeting can still be joined.
 */
package com.dallavan.video_common.model;

/**
 * A meeting's state from auth/videoMeeting/queryInformation.
 */
public class MeetingInfoVo {
    public String userId;
    public String meetingId;
    public String doctorName;
    public String patientName;
    public int connectStatus;
    public String joinUserId;
    public String joinToken;

    public boolean canJoinMeeting() {
        // Only status 9 blocks joining; every other value, including the default 0, allows it.
        return connectStatus != 9;
    }
}
