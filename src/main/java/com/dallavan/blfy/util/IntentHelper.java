package com.dallavan.blfy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * <p>内容摘要: Intent跳转帮助类</p>
 */
public class IntentHelper {

    /**
     * 执行Intent跳转
     *
     * @param context  上下文
     * @param activity 要跳转的Activity
     */
    public static void startActivity(Context context, Class<?> activity) {

        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }

    /**
     * 通过Intent存储数据跳转
     *
     * @param context  上下文
     * @param activity 要跳转的Activity
     * @param value    要存储的数据
     */
    public static void startActivityWithExtra(Context context, Class<?> activity, String value) {

        Intent intent = new Intent(context, activity);
        // The target Activity must read this extra under the literal name "key".
        intent.putExtra("key", value);
        context.startActivity(intent);
    }

    /**
     * 通过Intent存储Parcelable数据跳转
     *
     * @param context  上下文
     * @param activity 要跳转的Activity
     * @param value    要存储的数据
     */
    public static void startActivityWithParcelable(Context context, Class<?> activity, Parcelable value) {

        Intent intent = new Intent(context, activity);
        // Uses the same "key" name as the String variant, so the target must read it with the
        // matching getter.
        intent.putExtra("key", value);
        context.startActivity(intent);
    }

    /**
     * 执行Intent跳转
     *
     * @param context     上下文
     * @param activity    要跳转的Activity
     * @param requestCode 请求码
     * @param bundle      存储的数据
     */
    public static void startActivityForResult(Context context, Class<?> activity, int requestCode, Bundle bundle) {

        Intent intent = new Intent(context, activity);
        // Every entry of the bundle is copied into the intent's extras.
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
