package com.dallavan.common.callback;

import com.dallavan.common.model.TextConfigVo;

/**
 * 文字配置监听器
 */
public interface TextConfigListener {
    /**
     * 加载文字配置成功
     * @param vo 文字配置
     */
    void onTextConfigSucceed(TextConfigVo vo);
}
