/*
 * Decodes a drawable resource at reduced size: it reads only the image bounds, picks a subsampling
 * factor from the requested size, then decodes the pixels in RGB_565, which uses 2 bytes per pixel
 * instead of 4 and drops alpha.
 */
package com.dallavan.mhealthp.healthcard.c;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static Bitmap decodeSampledBitmap(Resources res, int id, int reqWidth,
                                             int reqHeight) {
        //创建BitmapFactor.Options对象并指定inJustDecodeBounds为true
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight, so the
        // size is known before any pixel memory is allocated.
        options.inJustDecodeBounds = true;
        //在这里，返回值为null，但是options中的outHeight和outWidth已经被赋值
        BitmapFactory.decodeResource(res,id,options);
        //调用calculateInSampleSize方法计算inSampleSize
        calculateInSampleSize(options,reqWidth,reqHeight);
        options.inSampleSize = calculateInSampleSize(options,reqWidth,reqHeight);
        //将options的inJustDecodeBound设为false，读取Bitmap到内存并返回
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return  BitmapFactory.decodeResource(res,id,options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight)
    {
        int initialInSampleSize = 1;
        int bmpWidth = options.outWidth;
        int bmpHeight = options.outHeight;

        // Images within 100 pixels of the request in both dimensions are not subsampled: for
        // example 350x350 against 300x300 returns 1.
        if((bmpWidth > reqWidth || bmpHeight > reqHeight) && (bmpHeight - reqHeight > 100 || bmpWidth - reqWidth > 100) ) {
            int heightRatio = bmpHeight;
            int widthRatio = bmpWidth;

            // Stops as soon as either dimension fits. For example, 1000x800 against 300x300 gives
            // 500x400 at factor 2 and 333x266 at factor 3, so the result is 3; BitmapFactory
            // rounds a non-power-of-two inSampleSize down to a power of two.
            while ((heightRatio > reqHeight) && (widthRatio > reqWidth)) {
                initialInSampleSize += 1;
                heightRatio = bmpHeight / initialInSampleSize;
                widthRatio = bmpWidth / initialInSampleSize;
            }
        }
        return initialInSampleSize;
    }
}
