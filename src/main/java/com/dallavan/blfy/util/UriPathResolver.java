/*
 * Resolves a Uri to a file system path. content URIs are looked up through the "_data" column,
 * file URIs return their own path, and any other scheme or failed lookup gives null.
 */
package com.dallavan.blfy.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

/**
 * 通过uri获取文件路径的工具类
 */
public class UriPathResolver {

    /**
     * 获取文件路径
     *
     * @param uri Uri
     * @return 文件路径
     */
    public static String getPath(Activity activity, Uri uri) {
        // The query asks only for "_data". A missing column throws, and the exception is caught
        // below and leads to null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            try {
                Cursor cursor = activity.getContentResolver()
                        .query(uri, projection, null, null, null);
                if (cursor == null) {
                    return null;
                }
                int index = cursor.getColumnIndexOrThrow("_data");
                // Only the first row is read. An empty cursor is closed and falls through to
                // return null.
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(index);
                    cursor.close();
                    return path;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

}
