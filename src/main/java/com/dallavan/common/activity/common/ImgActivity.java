/*
 * Full-screen image viewer. The imageUrl route parameter is injected after the layout is set. The
 * toolbar is then made transparent over a translucent status bar, and the image is loaded into a
 * zoomable view. A loading dialog stays up for the length of the Glide request and is dismissed on
 * both success and failure, with a toast on failure. On Lollipop and later the image gets the
 * "pic" transition name, and the close icon reverses the shared-element transition.
 */
package com.dallavan.common.activity.common;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.StatusBarUtils;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ZoomImageView;
import com.dallavan.common.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

@Route(path = "/common/ImgActivity")
public class ImgActivity extends BaseActivity {

    @Autowired
    public String imageUrl;

    private ZoomImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_activity_img);
        // Injection runs before loadImage so imageUrl holds the route parameter when Glide reads
        // it.
        ARouter.getInstance().inject(this);
        // setupToolbar also looks up imageView, so it must run before loadImage, which loads into
        // that view.
        this.setupToolbar();
        this.loadImage();
    }

    private void loadImage() {
        showLoadingDialog("正在加载图片...",true);
        Glide.with(mContext)
                .load(imageUrl)
                .apply(new RequestOptions()
                        .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        dismissLoadingDialog();
                        ToastUtil.show("图片加载失败");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        dismissLoadingDialog();
                        // Returning false in both callbacks lets Glide finish its normal handling
                        // of the target; on success that is what puts the drawable into imageView.
                        return false;
                    }
                })
                .into(imageView);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarUtil.setTranslucent(this);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationIcon(R.drawable.common_icon_close);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setToolbarPadding(this, toolbar);

        imageView = (ZoomImageView) findViewById(R.id.zoom_iv);
        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).setMargins(0, StatusBarUtils.getStatusBarHeight(), 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setTransitionName("pic");
            // The close listener is set only on API 21 and above, where finishAfterTransition
            // exists.
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }
    }

    private void onNavigationClick(View view) {
        finishAfterTransition();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
