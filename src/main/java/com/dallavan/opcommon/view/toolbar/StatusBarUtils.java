/*
 * Reads the status bar height in pixels by using reflection to look up the platform's internal
 * dimension resource id by field name.
 */
package com.dallavan.opcommon.view.toolbar;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 状态栏工具类
 */
public class StatusBarUtils {

    /**
     * 获取对应context的状态栏高度
     */
    protected static int getStatusBarHeight(Context context) {
        return getSystemDimenPixelSize(context, "status_bar_height");
    }

    /**
     * 根据资源名称获取systemDimension单位像素
     *
     * @param fieldName 字段名称
     */
    private static int getSystemDimenPixelSize(Context context, String fieldName) {
        // -1 is returned when any step of the reflective lookup or the resource read throws.
        int statusBarHeight = -1;

        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField(fieldName);
            // The field value is converted through its string form into the resource id.
            int resourceId = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }
}
