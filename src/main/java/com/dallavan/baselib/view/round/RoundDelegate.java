/*
 * Reads four styled attributes once into a GradientDrawable, sets that drawable as the view's
 * background and keeps it, so the setters change the same background in place. The stroke needs
 * width and colour in one call, so both are stored and each stroke setter reapplies the pair.
 */
package com.dallavan.baselib.view.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.baselib.R;

/**
 * Gives a Round* view its background: a rounded rectangle with a fill colour and an optional
 * stroke, taken from the attrs rv_backgroundColor, rv_cornerRadius, rv_strokeWidth and
 * rv_strokeColor and changeable from code. Sizes are in pixels.
 */
public class RoundDelegate {

    private final GradientDrawable background = new GradientDrawable();
    /**
     * Kept because GradientDrawable.setStroke takes width and colour together; the fill and radius
     * need no copy.
     */
    private int strokeWidth;
    private int strokeColor;

    public RoundDelegate(View view, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundDelegate);
        // Missing attrs fall back to a transparent fill, zero radius and a zero-width transparent
        // stroke.
        background.setColor(a.getColor(R.styleable.RoundDelegate_rv_backgroundColor, Color.TRANSPARENT));
        background.setCornerRadius(a.getDimensionPixelSize(R.styleable.RoundDelegate_rv_cornerRadius, 0));
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundDelegate_rv_strokeWidth, 0);
        strokeColor = a.getColor(R.styleable.RoundDelegate_rv_strokeColor, Color.TRANSPARENT);
        // Recycled before the view is touched; the TypedArray must not be read after this.
        a.recycle();
        background.setStroke(strokeWidth, strokeColor);
        view.setBackground(background);
    }

    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setCornerRadius(int radius) {
        background.setCornerRadius(radius);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        background.setStroke(strokeWidth, strokeColor);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        background.setStroke(strokeWidth, strokeColor);
    }
}
