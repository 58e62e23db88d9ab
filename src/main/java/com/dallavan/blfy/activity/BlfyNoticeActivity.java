/*
 * Shows the record-copy notice as remote copywriting in a WebView and keeps the next step locked
 * until the user ticks the acknowledgement icon. onCreate inflates the layout, binds views and
 * wires listeners before it starts loading, because loadNotice needs mLoadViewHelper. The load
 * helper moves from loading to content, or to an error view whose retry runs the same load again.
 * Each tap on the select icon flips `selected`, which recolors the next button and enables or
 * disables it. Next opens ApplyPrintActivity and closes this screen.
 */
package com.dallavan.blfy.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.blfy.R;
import com.dallavan.blfy.activity.base.BlfyBaseActivity;
import com.dallavan.common.model.TextConfigVo;
import com.dallavan.blfy.util.ClickThrottler;
import com.dallavan.blfy.util.CopywritingLoader;
import com.dallavan.blfy.util.IntentHelper;

public class BlfyNoticeActivity extends BlfyBaseActivity {
    private WebView webView;
    private ImageView selectIv;
    private TextView nextTv;
    /**
     * Acknowledgement state; it starts false, which matches the next button being unclickable
     * after initListeners.
     */
    private boolean selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blfy_activity_notice);
        initViews();
        initListeners();
        loadNotice();
    }

    private void initViews() {
        initToolbar("病历复印");
        webView = findViewById(R.id.web_view);
        selectIv = findViewById(R.id.select_iv);
        nextTv = findViewById(R.id.next_tv);
        // Built here because loadNotice calls showLoading on it right after initListeners.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout), R.color.blfy_main);
    }

    private void initListeners() {
        ClickThrottler.throttleClicks(nextTv, this::onNextClick);
        // Disabled only after the throttled listener is attached, since attaching a click listener
        // to a View makes it clickable again.
        nextTv.setClickable(false);
        selectIv.setOnClickListener(this::onSelectClick);
    }

    private void onNextClick(View view) {
        IntentHelper.startActivity(mContext, ApplyPrintActivity.class);
        // Finishing here means going back from ApplyPrintActivity skips this notice.
        finish();
    }

    private void onSelectClick(View view) {
        // Toggles on each tap: the first tap gives true, so the icon shows selected and next turns
        // main-colored and clickable; a second tap reverts both.
        selected = !selected;
        if (selected) {
            selectIv.setImageResource(R.drawable.blfy_icon_single_selected);
            nextTv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blfy_main));
            nextTv.setClickable(true);
        } else {
            selectIv.setImageResource(R.drawable.blfy_icon_single_unselected);
            nextTv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_hint));
            nextTv.setClickable(false);
        }
    }

    /**
     * Fetches the copywriting keyed by "MEDICAL_RECORD_APPLY_TIPS" and renders it into webView; a
     * failure leaves the error view with retry.
     */
    private void loadNotice() {
        mLoadViewHelper.showLoading();
        CopywritingLoader.load(this, "MEDICAL_RECORD_APPLY_TIPS", new CopywritingLoader.Callback() {
            @Override
            public void onSuccess(TextConfigVo vo) {
                CopywritingLoader.loadContent(webView, vo);
                mLoadViewHelper.showContent();
            }

            @Override
            public void onFailure(String msg) {
                mLoadViewHelper.showError(BlfyNoticeActivity.this::retryLoad);
            }
        });
    }

    /**
     * Takes a View so it fits the error view's retry callback; it only restarts loadNotice.
     */
    private void retryLoad(View view) {
        loadNotice();
    }
}
