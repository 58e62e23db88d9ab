/*
 * Reads shape, color and stroke settings from the RoundTextView styleable and turns them into a
 * view background. On API 21+ with ripple on, that background is a RippleDrawable; otherwise it is
 * a StateListDrawable with an optional pressed variant. TextViews can also get a pressed text
 * color. Nothing is applied at construction: the host view calls updateBackground or
 * setCornerRadius from onLayout. Integer.MAX_VALUE marks a press color left unset in XML.
 */
package com.dallavan.opcommon.view.roundview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dallavan.operationsearch.R;

public class RoundViewDelegate {

    //背景颜色
    private int backgroundColor;
    //背景按下颜色
    private int backgroundPressColor;
    //圆角半径
    private int cornerRadius;
    //四个圆角半径
    private int cornerRadiusTL;
    private int cornerRadiusTR;
    private int cornerRadiusBL;
    private int cornerRadiusBR;
    //边框宽度
    private int strokeWidth;
    //边框颜色
    private int strokeColor;
    //边框按下颜色
    private int strokePressColor;
    //文字按下颜色
    private int textPressColor;
    //是否圆角为高度一半
    private boolean radiusHalfHeight;
    //是否宽高相等，宽高相等时取大值
    private boolean widthHeightEqual;
    //是否开启Ripple效果
    private boolean rippleEnable;

    /**
     * Both drawables are reused and mutated in place on each updateBackground, so a rebuild
     * overwrites the previous color, radius and stroke.
     */
    private GradientDrawable normalDrawable = new GradientDrawable();
    private GradientDrawable pressedDrawable = new GradientDrawable();
    /**
     * Eight floats hold one x/y radius pair per corner, in GradientDrawable's order: top-left,
     * top-right, bottom-right, bottom-left.
     */
    private float[] cornerRadii = new float[8];

    private Context context;
    private View view;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // All four Round views read these same attribute names. The TypedArray is recycled only
        // after every value has been copied into fields.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        backgroundColor = typedArray.getColor(R.styleable.RoundTextView_rv_backgroundColor, 0);
        // An Integer.MAX_VALUE default means no press color was given; updateBackground tests for
        // that value before building pressed variants.
        backgroundPressColor = typedArray.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, Integer.MAX_VALUE);
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0);
        strokeColor = typedArray.getColor(R.styleable.RoundTextView_rv_strokeColor, 0);
        strokePressColor = typedArray.getColor(R.styleable.RoundTextView_rv_strokePressColor, Integer.MAX_VALUE);
        textPressColor = typedArray.getColor(R.styleable.RoundTextView_rv_textPressColor, Integer.MAX_VALUE);
        radiusHalfHeight = typedArray.getBoolean(R.styleable.RoundTextView_rv_isRadiusHalfHeight, false);
        widthHeightEqual = typedArray.getBoolean(R.styleable.RoundTextView_rv_isWidthHeightEqual, false);
        cornerRadiusTL = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TL, 0);
        cornerRadiusTR = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TR, 0);
        cornerRadiusBL = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BL, 0);
        cornerRadiusBR = typedArray.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BR, 0);
        // Ripple defaults to on, so XML must disable it to get the StateListDrawable path.
        rippleEnable = typedArray.getBoolean(R.styleable.RoundTextView_rv_isRippleEnable, true);
        typedArray.recycle();
    }

    public void setCornerRadius(int cornerRadius) {
        // The argument goes through dpToPx before it is stored, and the background is rebuilt at
        // once.
        this.cornerRadius = dpToPx(cornerRadius);
        updateBackground();
    }

    public boolean isRadiusHalfHeight() {
        return radiusHalfHeight;
    }

    public boolean isWidthHeightEqual() {
        return widthHeightEqual;
    }

    protected int dpToPx(final float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 +
        // 0.5 = 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void applyDrawable(GradientDrawable gradientDrawable, int backgroundColor, int strokeColor) {
        gradientDrawable.setColor(backgroundColor);
        // Any positive per-corner radius overrides the uniform radius. Corners left at 0 stay
        // square, so TL=8 alone rounds only the top-left corner.
        if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBR > 0 || cornerRadiusBL > 0) {
            cornerRadii[0] = cornerRadii[1] = cornerRadiusTL;
            cornerRadii[2] = cornerRadii[3] = cornerRadiusTR;
            cornerRadii[4] = cornerRadii[5] = cornerRadiusBR;
            cornerRadii[6] = cornerRadii[7] = cornerRadiusBL;
            gradientDrawable.setCornerRadii(cornerRadii);
        } else {
            gradientDrawable.setCornerRadius(cornerRadius);
        }
        gradientDrawable.setStroke(strokeWidth, strokeColor);
    }

    public void updateBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // On this path only the background colors are used: normalDrawable is the ripple's
        // content, the ripple color comes from createPressColorList, and there is no mask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rippleEnable) {
            applyDrawable(normalDrawable, backgroundColor, strokeColor);
            RippleDrawable rippleDrawable = new RippleDrawable(createPressColorList(backgroundColor, backgroundPressColor), normalDrawable, null);
            view.setBackground(rippleDrawable);
        } else {
            applyDrawable(normalDrawable, backgroundColor, strokeColor);
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);

            // A pressed entry is added only when at least one press color is set, and a missing
            // one falls back to its normal color. For example, a press background with no press
            // stroke keeps the normal stroke.
            if (backgroundPressColor != Integer.MAX_VALUE || strokePressColor != Integer.MAX_VALUE) {
                applyDrawable(pressedDrawable, backgroundPressColor == Integer.MAX_VALUE ? backgroundColor : backgroundPressColor, strokePressColor == Integer.MAX_VALUE ? strokeColor : strokePressColor);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            }
            view.setBackground(stateListDrawable);
        }

        // The text's current default color becomes the unpressed color and textPressColor the
        // pressed one; views that are not TextViews are skipped.
        if (view instanceof TextView && textPressColor != Integer.MAX_VALUE) {
            TextView textView = (TextView) view;
            ColorStateList colorStateList = textView.getTextColors();
            ColorStateList textColorStateList = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_pressed}, new int[]{android.R.attr.state_pressed}},
                    new int[]{colorStateList.getDefaultColor(), textPressColor});
            ((TextView) view).setTextColor(textColorStateList);
        }
    }

    private ColorStateList createPressColorList(int normalColor, int pressColor) {

        // The first matching state wins. Pressed, focused and activated all map to the press
        // color, and the trailing empty set catches every other state with the normal color.
        return new ColorStateList(new int[][]{
                {android.R.attr.state_pressed},
                {android.R.attr.state_focused},
                {android.R.attr.state_activated}, new int[]{}},
                new int[]{pressColor, pressColor, pressColor, normalColor});
    }
}
