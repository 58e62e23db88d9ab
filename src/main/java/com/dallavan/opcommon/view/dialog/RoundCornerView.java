/*
 * FrameLayout that clips its drawing to a rounded rectangle; setRadius or setCornerRadii store the
 * corner radii, and onDraw clips the canvas with them before drawing.
 */
package com.dallavan.opcommon.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 裁剪圆角的FrameLayout
 */
public class RoundCornerView extends FrameLayout {
    private float cornerRadiusX = 0F;
    private float cornerRadiusY = 0F;

    public RoundCornerView(@NonNull Context context) {
        super(context);
    }

    public RoundCornerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float radius) {
        setCornerRadii(radius, radius);
    }

    public void setCornerRadii(float radiusX, float radiusY) {
        this.cornerRadiusX = radiusX;
        this.cornerRadiusY = radiusY;
        // A background makes the framework call onDraw for this layout, which is where the clip is
        // set.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadiusX, cornerRadiusY, Path.Direction.CCW);
        // The clip stays on the canvas for the children drawn after onDraw; e.g. radius 16 on a
        // 300x200 view rounds each corner of the 0,0-300,200 rectangle by 16.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
