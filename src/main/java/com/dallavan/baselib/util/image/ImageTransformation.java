/*
 * A Glide BitmapTransformation that centre-crops the bitmap to the requested output size. It
 * scales until both sides cover the target, then trims the overflow. Every instance counts as the
 * same transformation for Glide's memory and disk caches.
 */
package com.dallavan.baselib.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation for picture slots: the image is scaled and cropped to fill the view.
 */
public class ImageTransformation extends BitmapTransformation {
    private static final String ID = "com.dallavan.baselib.util.image.ImageTransformation";

    public ImageTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, which matches hashCode and the disk key, both built from ID
        // alone.
        return o instanceof ImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class-name ID is the whole disk cache key, so results are shared across instances.
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
