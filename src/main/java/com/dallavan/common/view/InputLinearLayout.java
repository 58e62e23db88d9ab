/*
 * Tells a listener whether the layout's height grew or did not grow, which is how keyboard hiding
 * and showing are detected. onMeasure keeps the latest measure specs so that onSizeChanged can
 * measure again with them after notifying.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可根据键盘显示状态通知的LinearLayout
 */

public class InputLinearLayout extends LinearLayout {

    /**
     * Written by every onMeasure and read by onSizeChanged.
     */
    private int widthSpec;
    private int heightSpec;

    private KeyboardStateListener stateListener;

    public InputLinearLayout(Context context) {
        super(context);
    }

    public InputLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthSpec = widthMeasureSpec;
        this.heightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Status 0 means the height grew, as on the first layout from 0. Any other change,
        // including an equal height, reports 1.
        if (h > oldh) {
            if (stateListener != null) {
                stateListener.stateChange(0);
            }
        } else {
            if (stateListener != null) {
                stateListener.stateChange(1);
            }
        }
        // The layout is measured again with the last specs after the listener may have changed
        // child views.
        measure(widthSpec, heightSpec);
    }

    public void setKeyBordStateListener(KeyboardStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Receives 0 when the height grew and 1 otherwise.
     */
    public interface KeyboardStateListener {
        void stateChange(int status);
    }

}
