/*
 * Shows a row of star ImageViews that works as a rating bar. The constructor reads the icons,
 * counts, sizes and clickability from XML and builds the row. The chained setters only store
 * values, so rebuildStars must be called after them for the changes to appear. Tapping a star
 * fills it and every star before it, empties the rest, and reports its 1-based position. When the
 * stars are not clickable, onInterceptTouchEvent takes every touch, so the stars never receive the
 * tap.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dallavan.common.R;

/**
 * 星星评分
 */

public class StarBar extends LinearLayout {

    private Context context;
    /**
     * 实心星星
     */
    private Drawable fillDrawable;
    /**
     * 空心星星
     */
    private Drawable emptyDrawable;
    /**
     * 默认填充的星星数量
     */
    private int fillStarNum;
    /**
     * 总的星星数量
     */
    private int totalStarNum;
    /**
     * 星星宽度
     */
    private float starWidth;
    private float starHeight;
    /**
     * 星星之间的间隔
     */
    private float starPadding;
    /**
     * 星星默认可以点击
     */
    private boolean starClickable;

    private StarClickListener listener;

    public interface StarClickListener {
        void onStarClick(int position);
    }

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StarBar);

        this.emptyDrawable = array.getDrawable(R.styleable.StarBar_emptyStar);
        this.fillDrawable = array.getDrawable(R.styleable.StarBar_fillStar);
        // The defaults are 0 filled stars out of 5 total, 50 by 50 pixel stars and a 15 pixel gap.
        this.fillStarNum = array.getInteger(R.styleable.StarBar_fillStarNum, 0);
        this.totalStarNum = array.getInteger(R.styleable.StarBar_TotalStarNum, 5);
        this.starWidth = array.getDimension(R.styleable.StarBar_startWidth, 50);
        this.starHeight = array.getDimension(R.styleable.StarBar_startHeight, 50);
        this.starPadding = array.getDimension(R.styleable.StarBar_starPadding, 15);
        this.starClickable = array.getBoolean(R.styleable.StarBar_starClickable, true);
        array.recycle();
        rebuildStars();
    }

    public void rebuildStars() {
        // Without both icons, no stars are built and any existing children stay as they are.
        if (emptyDrawable == null || fillDrawable == null) return;
        // Old stars are cleared so that repeated calls do not add to the row.
        removeAllViews();
        for (int i = 0; i < totalStarNum; i++) {
            // For 5 stars with 3 filled, indices 0 to 2 are filled and index 4 is the last one,
            // which gets no right margin.
            ImageView child = createStar(i < fillStarNum, i == totalStarNum - 1);
            child.setOnClickListener(starClickListener);
            addView(child);
        }
    }

    private ImageView createStar(boolean shouldFill, boolean lastOne) {
        ImageView imageView = new ImageView(context);
        // The float sizes are rounded to whole pixels.
        LayoutParams params = new LayoutParams(Math.round(starWidth),
                Math.round(starHeight));
        // Only the right margin holds the gap, and the last star has none, so the row has no gap
        // after the last star.
        params.setMargins(0, 0, lastOne ? 0 : Math.round(starPadding), 0);
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(shouldFill ? fillDrawable : emptyDrawable);
        return imageView;
    }

    public StarBar setFillStar(@DrawableRes int res) {
        fillDrawable = ContextCompat.getDrawable(context, res);
        return this;
    }

    public StarBar setEmptyStar(@DrawableRes int res) {
        emptyDrawable = ContextCompat.getDrawable(context, res);
        return this;
    }

    /**
     * Only the stored count changes; call rebuildStars to redraw.
     */
    public StarBar setFillStarNum(int num) {
        fillStarNum = num;
        return this;
    }

    public StarBar setTotalStarNum(int num) {
        totalStarNum = num;
        return this;
    }

    public StarBar setStarClickable(boolean clickable) {
        starClickable = clickable;
        return this;
    }

    public StarBar setOnStarClickListener(StarClickListener listener) {
        this.listener = listener;
        return this;
    }

    private OnClickListener starClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is checked here too, so a click that reaches a star still does nothing when
            // starring is off.
            if (!starClickable) return;
            // The child index plus one gives a 1-based rating; for example, the third star reports
            // 3.
            int selectedPosition = indexOfChild(v);
            selectedPosition += 1;//索引加一
            // The listener runs before the icons are repainted.
            if (listener != null) {
                listener.onStarClick(selectedPosition);
            }
            // This loop assumes the child count equals totalStarNum, which holds right after
            // rebuildStars.
            for (int p = 0; p < totalStarNum; p++) {
                ImageView iv = (ImageView) getChildAt(p);
                if (p < selectedPosition) {
                    iv.setImageDrawable(fillDrawable);
                } else {
                    iv.setImageDrawable(emptyDrawable);
                }
            }
        }
    };


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true claims all touches for the bar itself, so no star receives them.
        if (!starClickable) return true;
        return super.onInterceptTouchEvent(ev);
    }
}
