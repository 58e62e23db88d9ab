package com.tencent.liteav;

/**
 * Stand-in for Tencent LiteAV's error codes.
 */
public class TXLiteAVCode {
    public static final int ERR_ROOM_ENTER_FAIL = -3301;
}
