/*
 * RelativeLayout whose background (fill, corner radius, stroke, pressed look) is built by a
 * RoundViewDelegate from the rv_ XML attributes. Measuring can force a square, and every layout
 * pass rebuilds the background after sizes are settled.
 */
package com.dallavan.opcommon.view.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {

    private RoundViewDelegate delegate;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs here first with the parent's specs. It then runs a second time
        // below, either with the square spec or again with the same specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            // The larger of the current width and height becomes an exact side, so 200x150 turns
            // into 200x200.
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
        // This waits for super.onLayout so getHeight() reflects this pass. Half of it goes to
        // setCornerRadius, which rebuilds the background; otherwise the background is rebuilt
        // directly.
        if (delegate.isRadiusHalfHeight()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.updateBackground();
        }
    }
}
