package com.dallavan.common.model;

/**
 * 医院/院区详情
 */

public class HospitalInfoVo {

    public String address;
    public String code;
    /**
     * id and kinds are Strings here, while HospAreaVo holds them as ints.
     */
    public String id;
    public String kinds;
    public double latitude; //纬度
    public double longitude; //经度
    public String pcode; //院区父级id
    public String picurl; //图片地址
    public String region; //区域
    public String regionname; //区域名称
    public String telephone; //联系方式
    public String title; //标题
}
