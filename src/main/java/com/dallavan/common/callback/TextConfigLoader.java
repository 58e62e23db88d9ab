package com.dallavan.common.callback;

/**
 * 加载文字配置
 */
public interface TextConfigLoader {
    /**
     * 加载文字配置
     * @param hospitalCode 机构编码
     * @param code 类型code
     */
    void loadTextConfig(String hospitalCode,String code);
}
