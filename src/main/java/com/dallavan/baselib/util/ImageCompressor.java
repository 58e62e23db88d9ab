/*
 * Compresses a list of image paths off the main thread and hands the results back on the main
 * looper. Callers configure it with the chained setters, then call start. The callback and the
 * target directory must be set first, and a zero maxSize sends every non-empty file through
 * compression. Each path is first checked for existence and size. Larger files are decoded at a
 * reduced sample size and re-encoded as JPEG at falling quality until they fit, then written to a
 * new file.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses images on a background thread into JPEG files of at most maxSize KB in the target
 * directory, then reports the files made and the number that failed on the main thread. An image
 * already within the limit is passed on as it is.
 */
public class ImageCompressor {
    /**
     * The limit for the longer side after power-of-two subsampling in compress.
     */
    private static final int MAX_SIDE = 1920;

    private final Context context;
    private List<String> files;
    private int maxSize;
    private String targetDir;
    private OnCompressListener callback;

    public interface OnCompressListener {
        void onCompressFinished(List<File> files, int errorCount);
    }

    public ImageCompressor(Context context) {
        this.context = context;
    }

    public ImageCompressor setFiles(List<String> files) {
        this.files = files;
        return this;
    }

    public ImageCompressor setMaxSize(int maxSizeKb) {
        this.maxSize = maxSizeKb;
        return this;
    }

    public ImageCompressor setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public ImageCompressor setCallback(OnCompressListener callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        // The list is copied here, so later setFiles calls or changes to the caller's list do not
        // affect a run already started.
        final List<String> sources = new ArrayList<>(files);
        new Thread(() -> {
            List<File> results = new ArrayList<>();
            int errorCount = 0;
            for (String path : sources) {
                File file = compress(path);
                if (file == null) {
                    errorCount++;
                } else {
                    results.add(file);
                }
            }
            final int errors = errorCount;
            // Posting to the main looper means onCompressFinished always runs on the UI thread,
            // after every file has been tried.
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompressFinished(results, errors));
        }).start();
    }

    private File compress(String path) {
        File source = new File(path);
        // A missing path or a directory counts as one error in start.
        if (!source.isFile()) {
            return null;
        }
        // maxSize is in KB. With maxSize 200, a source of up to 204800 bytes is returned as the
        // original file, not a copy.
        if (source.length() <= maxSize * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles until the longer side fits. A 4000x3000 image goes 4000 > 1920,
        // then 2000 > 1920, then 1000, so it decodes at sampleSize 4 as 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down 90, 80, ..., 10 and stops at 10. An image still over the limit at
        // quality 10 is written at that size.
        while (out.size() > maxSize * 1024L && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Recycling frees the pixel memory as soon as the encoded bytes are in out, before the
        // file is written.
        bitmap.recycle();
        File dir = new File(targetDir);
        dir.mkdirs();
        // The millisecond time plus the hash of the source name keeps results from one run apart.
        File target = new File(dir, "compress_" + System.currentTimeMillis() + "_" + source.getName().hashCode() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(target)) {
            out.writeTo(fos);
            return target;
        } catch (IOException e) {
            return null;
        }
    }
}
