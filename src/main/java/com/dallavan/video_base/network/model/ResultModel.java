/*
 * Plain holder for one parsed response; status holds one of the three constants and starts at
 * STATUS_FAIL.
 */
package com.dallavan.video_base.network.model;

public class ResultModel {
    public final static int STATUS_FAIL = 3;
    public final static int STATUS_SUCCESS = 1;
    public final static int STATUS_EXCEPTION = 2;
    public String data;
    public int code;
    public String properties;
    public int status = 3; // 1：成功  2 异常  3 失败  默认是失败
    public String message;
}
