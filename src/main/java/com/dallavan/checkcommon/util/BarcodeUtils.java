/*
 * Draws a Code 128 barcode into a white bitmap and prints the encoded text centred under the bars.
 * The three sizes come from dimension resources and are scaled down first: the bars take a third
 * of the height resource and the text takes half of the text-size resource.
 */
package com.dallavan.checkcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * Code 128 barcodes with the encoded text printed below the bars.
 */
public class BarcodeUtils {

    /**
     * @param widthRes    dimension of the bitmap's width
     * @param heightRes   dimension of the bars' height
     * @param textSizeRes dimension of the text below the bars
     * @return the barcode, or null when the text cannot be encoded
     */
    public static Bitmap createBarcode(Context context, String content, int widthRes, int heightRes, int textSizeRes) {
        int width = context.getResources().getDimensionPixelSize(widthRes);
        // Example: a 60px height dimension gives 20px bars.
        int height = context.getResources().getDimensionPixelSize(heightRes) / 3;
        // Example: a 40px text dimension draws text at 20px.
        float textSize = context.getResources().getDimension(textSizeRes) / 2;
        BitMatrix matrix;
        try {
            // The bitmap takes the encoded matrix's size, so its width can differ from the width
            // resource.
            matrix = new Code128Writer().encode(content, BarcodeFormat.CODE_128, width, height);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The text band is 1.5 times the text size; 20px text gives a 30px band under the bars.
        int textHeight = (int) (textSize * 1.5f);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
        // A white fill first means only the set bits need painting, each one black.
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits one text size below the bars, leaving the last half text size of the
        // band for descenders.
        new Canvas(bitmap).drawText(content, matrix.getWidth() / 2f, matrix.getHeight() + textSize, paint);
        return bitmap;
    }
}
