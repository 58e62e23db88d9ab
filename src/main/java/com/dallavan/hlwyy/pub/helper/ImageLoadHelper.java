/*
 * Loads a URL into an ImageView with Glide, using the app's default picture as both placeholder
 * and error image.
 */
package com.dallavan.hlwyy.pub.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dallavan.hlwyy.pub.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoadHelper {
    // 普通图片加载
    public static void loadImage(Context context, String url, ImageView imageView) {
        // The default picture is decoded again on every call.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_pic_default);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // The same drawable appears while loading and replaces the image if loading fails.
        RequestOptions options = RequestOptions.placeholderOf(drawable)
                .error(drawable);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

}
