/*
 * Decodes an image file at a reduced power-of-two sample size so it lands near the requested
 * display size. A bounds-only pass reads the source dimensions, then a second pass decodes the
 * pixels with the computed inSampleSize.
 */
package com.dallavan.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    public static Bitmap decodeSampledBitmap(String path, int displayWidth, int displayHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(width, height, displayWidth, displayHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Starts from half the source dimensions and doubles the sample size until both halves,
     * divided by it, are within the display size. For example, 4000x3000 for a 1000x1000 display
     * gives halves of 2000 and 1500; at size 2 these become 1000 and 750, so the result is 2.
     * Images already within bounds get 1.
     */
    private static int calculateInSampleSize(int width, int height, int displayWidth, int displayHeight) {
        int inSampleSize = 1;
        if (width > displayWidth || height > displayHeight) {
            int widthRatio = width / 2;
            int heightRatio = height / 2;
            while (widthRatio / inSampleSize > displayWidth || heightRatio / inSampleSize > displayHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
