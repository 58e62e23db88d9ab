/*
 * Image view that follows the finger once a touch has moved past the system touch slop, stays
 * inside its parent while moving, and on release slides sideways to the nearer side. onTouchEvent
 * decides between a drag and a tap, moveBy shifts and clamps the view, and snapToEdge animates the
 * release. Touches that never become a drag go to the normal view handling, so clicks still work.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Floating image button that the user can drag within its parent; when let go it moves to the
 * nearer side edge. A tap without a drag is an ordinary click.
 */
public class DragFloatActionButton extends AppCompatImageView {
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public DragFloatActionButton(Context context) {
        this(context, null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view itself moves under the finger, and
        // coordinates relative to the view would shift with it.
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = rawX;
                downY = lastY = rawY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 8 px, a move 5 px from the down point is still a tap,
                // and at 10 px dragging starts. A copy sent as ACTION_CANCEL makes the base class
                // drop its pressed state and any pending click or long press.
                if (!dragging && Math.hypot(rawX - downX, rawY - downY) > touchSlop) {
                    dragging = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // On the first drag move lastX still holds the down point, so the view catches
                    // up the whole slop distance and stays under the finger.
                    moveBy(rawX - lastX, rawY - lastY);
                    lastX = rawX;
                    lastY = rawY;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Returning true keeps the base class from seeing the release, so a drag never
                // also fires a click.
                if (dragging) {
                    dragging = false;
                    snapToEdge();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void moveBy(float dx, float dy) {
        View parent = (View) getParent();
        // The position is clamped between 0 and the parent size minus the view's own size: in a
        // parent 1080 px wide, a button 150 px wide stays between x 0 and 930.
        setX(Math.max(0, Math.min(getX() + dx, parent.getWidth() - getWidth())));
        setY(Math.max(0, Math.min(getY() + dy, parent.getHeight() - getHeight())));
    }

    private void snapToEdge() {
        View parent = (View) getParent();
        // Compares the button's centre with the parent's centre: at x 300 with width 150 the
        // centre is 375, left of 540, so the button goes to 0. y is kept.
        float targetX = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
        animate().x(targetX).setDuration(200).start();
    }
}
