/*
 * Renders text as a QR code bitmap through ZXing's QRCodeWriter. It can also compose a larger
 * bitmap with the text drawn in a strip under the code. Both public methods go through encode,
 * which turns the bit matrix into black and white pixels.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps made with ZXing.
 */
public class QrCodeUtil {

    public static Bitmap createQrCode(String content, int size) {
        return encode(content, size, size);
    }

    /**
     * A width x height QR code; with displayCode the content is written beneath it.
     */
    public static Bitmap createQrCode(Context context, String content, int width, int height, boolean displayCode) {
        if (!displayCode) {
            return encode(content, width, height);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels, so the label follows the user's font size setting.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        // descent minus ascent is the full line height, since ascent is negative.
        int textHeight = (int) (paint.descent() - paint.ascent());
        // The code takes the height left after the text strip. With height 300 and textHeight 20,
        // the code is 280 pixels tall.
        Bitmap code = encode(content, width, height - textHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 0, 0, null);
        // The text is centred horizontally. Its baseline sits at height - textHeight - ascent,
        // which puts the top of the text right at the bottom of the code.
        canvas.drawText(content, width / 2f, height - textHeight - paint.ascent(), paint);
        return bitmap;
    }

    private static Bitmap encode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            // Text that ZXing cannot encode surfaces as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
        // The matrix size is read back, not taken from the request, because the writer may return
        // a different size.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row, so index y * w + x matches setPixels with stride
                // w.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
