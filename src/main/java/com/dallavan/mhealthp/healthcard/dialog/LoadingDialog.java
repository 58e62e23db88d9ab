/*
 * A progress dialog with its own layout that plays a frame animation next to a message, both given
 * to the constructor. onCreate inflates the layout and then starts the animation on the icon's
 * background. Touching outside the dialog cancels it.
 */
package com.dallavan.mhealthp.healthcard.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.mhealthp.healthcard.R;

public class LoadingDialog extends ProgressDialog {

    private ImageView loadingIcon;
    private TextView loadingText;
    private Context context;
    private String message;
    private int backgroundRes;
    private AnimationDrawable animation;

    public LoadingDialog(Context context, int theme, String message,int backgroundRes) {
        super(context, theme);
        this.context = context;
        this.message = message;
        this.backgroundRes = backgroundRes;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        initViews();
        startLoading();
    }


    private void startLoading() {
        // backgroundRes must be an animation-list drawable, or the cast to AnimationDrawable on
        // the next line throws ClassCastException.
        loadingIcon.setBackgroundResource(backgroundRes);
        animation = (AnimationDrawable) loadingIcon.getBackground();

        // The start is posted to the icon's queue so that it runs after the view is attached.
        // Calling AnimationDrawable.start directly inside onCreate can leave the animation on its
        // first frame.
        loadingIcon.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });



        loadingText.setText(message);
    }

    private int frame = 0;

    private void initViews() {
        setContentView(R.layout.hcard_progress_dialog);

        loadingText = (TextView) findViewById(R.id.loadingTv);
        loadingIcon = (ImageView) findViewById(R.id.loadingIv);
    }
}
