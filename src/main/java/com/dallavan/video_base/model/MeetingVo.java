/*
 * Plain public fields that carry one meeting's join data; nothing here checks or fills them.
 */
package com.dallavan.video_base.model;

/**
 * A video meeting as the video SDK joins it.
 */
public class MeetingVo {
    public String meetingId;
    public String docName;
    public String docHeaderUrl;
    public String uid;
    public String displayName;
    public boolean isSponsor;
    public String joinUserId;
    public String joinToken;
}
