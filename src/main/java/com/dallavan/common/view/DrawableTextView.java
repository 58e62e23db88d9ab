/*
 * Draws up to four icons around the centered text of a TextView, one each at the left, top, right
 * and bottom, with sizes read from XML attributes or set through setDrawableSize. The arrays
 * drawables, drawableWidths and drawableHeights share the index order 0 left, 1 top, 2 right, 3
 * bottom, matching DrawGravity. onDraw first shifts the whole canvas with offsetCanvas so that
 * text and icons are centered as one group. It then lets the superclass draw the text and places
 * each non-null icon beside the measured text, one compound drawable padding away. The setters
 * only change the arrays and ask for a redraw, not a new layout.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatTextView;

import com.dallavan.common.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 可自定义四个方向绘制图标的文本框
 */
public class DrawableTextView extends AppCompatTextView {
    /**
     * A null entry means no icon is drawn on that side.
     */
    private Drawable[] drawables = new Drawable[4];
    /**
     * Sizes are in pixels and default to 0 when the attribute is absent, so an icon given in XML
     * without a size gets zero-size bounds.
     */
    private int[] drawableWidths = new int[4];
    private int[] drawableHeights = new int[4];

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's ordinary TextView styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // onDraw places the icons around the view's center, so the text must stay centered too.
        setGravity(Gravity.CENTER);
        // Each side reads its drawable, width and height from three separate attributes.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        drawables[0] = array.getDrawable(R.styleable.DrawableTextView_leftDrawable);
        drawables[1] = array.getDrawable(R.styleable.DrawableTextView_topDrawable);
        drawables[2] = array.getDrawable(R.styleable.DrawableTextView_rightDrawable);
        drawables[3] = array.getDrawable(R.styleable.DrawableTextView_bottomDrawable);
        drawableWidths[0] = array.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableWidth, 0);
        drawableWidths[1] = array.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableWidth, 0);
        drawableWidths[2] = array.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableWidth, 0);
        drawableWidths[3] = array.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableWidth, 0);
        drawableHeights[0] = array.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableHeight, 0);
        drawableHeights[1] = array.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableHeight, 0);
        drawableHeights[2] = array.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableHeight, 0);
        drawableHeights[3] = array.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableHeight, 0);
        // The TypedArray is no longer read after this, so it is released here.
        array.recycle();

    }

    /**
     * 设置图标
     *
     * @param gravity  图标位置
     * @param drawable 图标资源，传null会清除
     */
    public void setDrawable(@DrawGravity int gravity, Drawable drawable) {
        // The gravity value indexes the arrays directly, so it must be 0 to 3. The size for that
        // side is left unchanged, so the new icon uses the previous width and height.
        drawables[gravity] = drawable;
        postInvalidate();
    }

    /**
     * 设置图标和大小
     *
     * @param gravity  图标位置
     * @param drawable 图标资源，传null会清除
     * @param width    宽度
     * @param height   高度
     */
    public void setDrawableSize(@DrawGravity int gravity, Drawable drawable, int width, int height) {
        // The width and height are pixel values, stored as given and used directly as bounds in
        // onDraw.
        drawables[gravity] = drawable;
        drawableWidths[gravity] = width;
        drawableHeights[gravity] = height;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The same padding separates the text from each icon and also feeds the group offset in
        // offsetCanvas.
        int padding = getCompoundDrawablePadding();
        /**
         * 对整个canvas做偏移，减少不必要的计算
         */
        offsetCanvas(canvas, padding);

        /**
         * 绘制原来的文字
         */
        super.onDraw(canvas);

        // Center of the content area. For example, width 300, paddingLeft 20 and paddingRight 0
        // give (300 + 20 - 0) / 2 = 160, computed in int before it becomes a float.
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;

        // Half the text width. The hint is measured when the text is empty, and 0 is used when
        // both are missing; the string is measured as a single line.
        float textWidth = getPaint().measureText((getText().toString().isEmpty() ? (getHint() == null ? "" : getHint()) : getText()).toString()) / 2;
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        // Half the font height from ascent to descent is the vertical half-extent of the text.
        float textHeight = (fontMetrics.descent - fontMetrics.ascent) / 2;

        int left, top;
        if (drawables[0] != null) {
            // The left icon ends one padding before the text's left edge. With centerX 160,
            // textWidth 40, padding 8 and width 24, left is 88 and right is 112, while the text
            // starts at 120.
            left = (int) (centerX - padding - textWidth - drawableWidths[0]);
            top = (int) (centerY - drawableHeights[0] / 2);
            drawables[0].setBounds(left
                    , top
                    , left + drawableWidths[0]
                    , top + drawableHeights[0]);
            // Saving and restoring around each draw keeps any canvas change made by one drawable
            // from reaching the next.
            canvas.save();
            drawables[0].draw(canvas);
            canvas.restore();
        }
        if (drawables[2] != null) {
            // The right icon starts one padding after the text's right edge.
            left = (int) (centerX + textWidth + padding);
            top = (int) (centerY - drawableHeights[2] / 2);
            drawables[2].setBounds(left
                    , top
                    , left + drawableWidths[2]
                    , top + drawableHeights[2]);
            canvas.save();
            drawables[2].draw(canvas);
            canvas.restore();
        }

        if (drawables[1] != null) {
            left = (int) (centerX - drawableWidths[1] / 2);
            // This top value is the icon's bottom edge, so its bounds extend upward by its height.
            top = (int) (centerY - textHeight - padding);
            drawables[1].setBounds(left
                    , top - drawableHeights[1]
                    , left + drawableWidths[1]
                    , top);
            canvas.save();
            drawables[1].draw(canvas);
            canvas.restore();
        }

        if (drawables[3] != null) {
            left = (int) (centerX - drawableWidths[3] / 2);
            // The bottom icon starts one padding below the text's lower half-extent.
            top = (int) (centerY + textHeight + padding);
            drawables[3].setBounds(left
                    , top
                    , left + drawableWidths[3]
                    , top + drawableHeights[3]);
            canvas.save();
            drawables[3].draw(canvas);
            canvas.restore();
        }

    }

    /**
     * 对整个canvas做偏移
     *
     * @param canvas  canvas
     * @param drawPadding 图标的padding值
     */
    private void offsetCanvas(Canvas canvas, int drawPadding) {
        // length is the horizontal shift and width the vertical shift applied to the canvas.
        int length = 0;
        int width = 0;
        if (drawables[0] != null && drawables[2] != null) {
            // With icons on both sides, the group is off center by half the width difference. For
            // example, left 30 and right 20 give a shift of 5 to the right, and equal widths give
            // 0.
            length = (drawableWidths[0] - drawableWidths[2]) / 2;
        } else if (drawables[0] != null) {
            // With only a left icon, the group extends left by icon plus padding. Shifting right
            // by half recenters it: a width of 24 with padding 8 gives 16.
            length = (drawableWidths[0] + drawPadding) / 2;
        } else if (drawables[2] != null) {
            // A negative value shifts left, and, in the vertical case below, up.
            length = -(drawableWidths[2] + drawPadding) / 2;
        }
        if (drawables[1] != null && drawables[3] != null) {
            width = (drawableHeights[1] - drawableHeights[3]) / 2;
        } else if (drawables[1] != null) {
            width = (drawableHeights[1] + drawPadding) / 2;
        } else if (drawables[3] != null) {
            width = -(drawableHeights[3] + drawPadding) / 2;
        }
        // This runs before super.onDraw, so the text moves together with the icons.
        canvas.translate(length, width);
    }

    /**
     * 支持的装饰地方 0左，1上，2右，3下
     */
    @IntDef(flag = true, value = {
            0, 1, 2, 3
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawGravity {
    }

}
