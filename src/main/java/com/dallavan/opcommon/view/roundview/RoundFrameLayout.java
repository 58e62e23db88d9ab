/*
 * FrameLayout whose background (fill, corner radius, stroke, pressed look) is built by a
 * RoundViewDelegate from the rv_ XML attributes. Measuring can force a square, and every layout
 * pass rebuilds the background once the final size is known.
 */
package com.dallavan.opcommon.view.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundFrameLayout extends FrameLayout {

    private RoundViewDelegate delegate;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This only applies once an earlier layout has given a nonzero size; both sides are then
        // forced to the larger one, so 120x80 becomes 120x120. The very first measure sees width 0
        // and uses the parent's specs.
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            int max = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs after super.onLayout, so getHeight() is final. Half the height is handed to
        // setCornerRadius, which rebuilds the background itself; otherwise the background is
        // rebuilt with the XML radius.
        if (delegate.isRadiusHalfHeight()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.updateBackground();
        }
    }
}
