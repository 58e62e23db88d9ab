/*
 * Renders one banner page. createView builds the ImageView that this holder keeps, and UpdateUI
 * loads the item's bannerUrl into that same view, so createView must run before UpdateUI.
 */
package com.dallavan.hlwyy.pub.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.dallavan.common.model.BannerVo;

public class BannerImageHolder implements Holder<BannerVo> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context,int position,BannerVo data) {
        ImageLoadHelper.loadImage(context,data.bannerUrl,imageView);
    }
}
