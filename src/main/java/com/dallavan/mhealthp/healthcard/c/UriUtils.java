/*
 * Turns a content or file Uri into a file system path.
 */
package com.dallavan.mhealthp.healthcard.c;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {
    /**
     * 从Uri中获取路径
     *
     * @param context Activity
     * @param uri     Uri
     * @return 路径
     */
    public static String getPathFromUri(Activity context, Uri uri) {
        // Content Uris are resolved by reading the first row's DATA column through the content
        // resolver.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            try {
                @SuppressWarnings("deprecation")
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor == null) {
                    return null;
                }
                // getColumnIndexOrThrow throws when the provider has no DATA column, and the catch
                // below turns that into a null result.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(column_index);
                    cursor.close();
                    return path;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File Uris already carry the path, so no query is needed.
            return uri.getPath();
        }
        // Reached for other schemes, an empty cursor or a caught exception, so callers must handle
        // null.
        return null;
    }
}
