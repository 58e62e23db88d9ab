/*
 * Shows a sample image under a titled toolbar. The image is decoded through
 * BitmapUtils.decodeSampledBitmap with the screen width as both requested dimensions. The
 * toolbar's navigation button closes the screen.
 */
package com.dallavan.mhealthp.healthcard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.activity.base.HcardBaseActivity;
import com.dallavan.mhealthp.healthcard.c.BitmapUtils;

public class TemplateExampleActivity extends HcardBaseActivity {
    private ImageView idImage;
    private long lastClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hcard_activity_templateexample);
        initView();
    }

    public void initView(){
        initToolbar("实名认证");
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        idImage = (ImageView)findViewById(R.id.iv_id);
        idImage.setImageBitmap(BitmapUtils.decodeSampledBitmap(getResources(), R.drawable.id, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels));
    }
    private void onBackClick(View v){
        long current = System.currentTimeMillis();
        // Finishes only if more than 500 ms have passed since the last accepted click. Because
        // lastClickTime starts at 0, the first click always passes, and a second click 300 ms
        // later is ignored.
        if (current - lastClickTime > 500) {
            lastClickTime = current;
            finish();
        }
    }

}
