/*
 * Base for home entries. open calls the subclass's navigate only when
 * AccessGuard.checkPrivacyAndInfo(true) passes, and getTitle resolves the subclass's string
 * resource through the app context.
 */
package com.dallavan.hlwyy.pub.helper.entry;

import com.dallavan.baselib.util.AppContext;
import com.dallavan.hlwyy.pub.helper.AccessGuard;

/**
 * 首页可进入的功能入口
 */
public abstract class HomeEntry {
    public void open() {
        if (!AccessGuard.checkPrivacyAndInfo(true)) return;
        navigate();
    }

    public String getTitle() {
        return AppContext.getContext().getResources().getString(getTitleRes());
    }

    /**
     * 跳转到相应页面
     */
    protected abstract void navigate();

    /**
     * 返回图标资源 ID
     */
    public abstract int getIconRes();

    /**
     * 返回标题的资源 ID
     */
    protected abstract int getTitleRes();
}
