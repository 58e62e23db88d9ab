/*
 * Draws the image clipped to the largest circle centred in the view, then strokes an optional ring
 * on top. Border width and colour are read from XML attributes once, in the constructor. Only the
 * colour can change later, through setBorderColor.
 */
package com.dallavan.baselib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallavan.baselib.R;

/**
 * ImageView drawn as a circle, with a ring border (attrs civ_border_width, civ_border_color).
 */
public class CircleImageView extends ImageView {

    /**
     * Reused on every frame so that onDraw does not allocate a new Path.
     */
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_civ_border_color, Color.TRANSPARENT));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller side sets the circle: a 100x80 view gives radius 40, centred at (50,40).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // save/restore removes the clip again once the image is drawn, so later drawing on this
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // A stroke is centred on its path, so drawing at the radius minus half the width keeps
            // the ring inside the clip circle: width 4 on radius 40 draws at 38 and covers 36 to
            // 40.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
