/*
 * Answers two questions about the activity stack: whether the top activity of the most recent task
 * has a short class name containing a given text, and which activity is currently not paused. The
 * first asks ActivityManager for a single running task. The second reads the framework's
 * ActivityThread by reflection, walks its activity records and returns the activity of the first
 * record whose paused flag is false. It returns null when no such record exists or a reflective
 * lookup fails.
 */
package com.dallavan.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dallavan.baselib.util.AppContext;
import com.dallavan.common.activity.base.BaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityUtils {

    /**
     * 判断栈顶页面的类名是否包含指定名称
     */
    public static boolean isTopActivity(String className) {
        ActivityManager activityManager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        String cmpNameTemp = null;
        if (null != runningTaskInfos && !runningTaskInfos.isEmpty()) {
            // getRunningTasks(1) returns at most the single most recent task, so only index 0 is
            // checked. Its short class name starts with "." when the activity is inside the app's
            // package, e.g. ".main.HomeActivity".
            cmpNameTemp = (runningTaskInfos.get(0).topActivity).getShortClassName().toString();
        }
        // A null or empty task list leaves the name null, which ends here as false.
        if (TextUtils.isEmpty(cmpNameTemp)) {
            return false;
        }
        // Matching is by substring, so "Home" matches both ".HomeActivity" and ".MyHomeActivity".
        return cmpNameTemp.contains(className);
    }

    /**
     * 通过反射取得当前未暂停的页面
     */
    public static BaseActivity getCurrentActivity() {
        try {
            Class atClass = Class.forName("android.app.ActivityThread");
            Method currentActMethod = atClass.getMethod("currentActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object activityThread = currentActMethod.invoke(null);
            Field activitiesField = atClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            Object activityRecord = null;
            Iterator iterator = activities.values().iterator();

            while (iterator.hasNext()) {
                Object record = iterator.next();
                // activityRecord keeps the current record only while it is unpaused. The reset at
                // the end of the loop body means that if every record is paused, it ends as null
                // and the method returns null.
                activityRecord = record;
                Class activityRecordClass = record.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    break;
                }

                activityRecord = null;
            }

            if (activityRecord != null) {
                Field activityField = activityRecord.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                return (BaseActivity) activityField.get(activityRecord);
            }
            return null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }
}
