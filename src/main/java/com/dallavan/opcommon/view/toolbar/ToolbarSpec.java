package com.dallavan.opcommon.view.toolbar;

/**
 * Toolbar 统一规范文件
 */
public interface ToolbarSpec {

    /**
     * 返回布局的ID
     */
    int getLayoutId();

    /**
     * 绑定View等UI操作
     */
    void bindViews();
}
