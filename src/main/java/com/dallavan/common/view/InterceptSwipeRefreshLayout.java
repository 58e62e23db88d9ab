/*
 * Provides a SwipeRefreshLayout that stops taking over a gesture once it turns mostly horizontal,
 * so horizontally scrolling children keep it. The down point and the intercepting flag persist
 * across the events of one gesture. DOWN records the start point and clears the flag, a horizontal
 * MOVE past the touch slop sets the flag, and UP and CANCEL clear it. Every other case is left to
 * the superclass's own pull-to-refresh interception.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 事件拦截的下拉刷新
 */
public class InterceptSwipeRefreshLayout extends SwipeRefreshLayout {
    private float downX, downY;

    /**
     * This is the distance a finger must move before a drag counts, scaled for the display.
     */
    private int touchSlop;
    /**
     * 已是拦截状态
     */
    private boolean intercepting;

    public InterceptSwipeRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public InterceptSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                intercepting = false;
                break;
            case MotionEvent.ACTION_UP:
                intercepting = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal drag is detected, the superclass is skipped for the rest of
                // the gesture.
                if (intercepting) {
                    return false;
                }
                float curY = ev.getY();
                float deltaX = Math.abs(ev.getX() - downX);
                float deltaY = Math.abs(curY - downY);

                // With a slop of 8, a move of dx 20 and dy 5 counts as horizontal and is not
                // intercepted, while dx 6 and dy 30 leaves the decision to the superclass.
                if (deltaX > touchSlop && deltaX > deltaY) {
                    intercepting = true;
                    return false;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                intercepting = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
