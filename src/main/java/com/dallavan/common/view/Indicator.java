/*
 * Shows a horizontal row of image dots, one per page, in which one dot uses the selected image and
 * the others use the unselected image. The two image resources, the gap between dots and an
 * initial count come from XML attributes. setCount builds the ImageViews once, and setSelected
 * repaints them. setCount must run before setSelected, because setSelected reads child views that
 * only setCount creates.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dallavan.baselib.util.SpUtils;
import com.dallavan.common.R;

public class Indicator extends LinearLayout {

    private int unSelectRes;
    private int selectedRes;

    /**
     * This gap is passed through SpUtils.dpToPx to become each dot's end margin; it defaults to 5.
     */
    private float elementDistance = 5;
    /**
     * A count read from XML only stores the number; no dots are created until setCount.
     */
    private int elementCount;

    public Indicator(Context context) {
        // This constructor reads no attributes, so both image resource ids stay 0.
        super(context);
    }

    public Indicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Indicator);
        // Missing attributes keep the current field values, which are 0 for the resource ids.
        unSelectRes = array.getResourceId(R.styleable.Indicator_unSelectRes, unSelectRes);
        selectedRes = array.getResourceId(R.styleable.Indicator_selectedRes, selectedRes);
        elementDistance = array.getDimension(R.styleable.Indicator_elementDistance, elementDistance);
        elementCount = array.getInt(R.styleable.Indicator_elementCount, elementCount);
    }
    public Indicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * 设置指示器的个数
     *
     * @param count 指示器的个数
     */
    public void setCount(int count) {
        // Views are built only while there are no child views, so later calls are ignored. An
        // elementCount from XML is replaced by count.
        if (this.getChildCount() == 0) {
            this.elementCount = count;
            for (int i = 0; i < this.elementCount; i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every dot, including the last one, gets the end margin.
                params.setMarginEnd(SpUtils.dpToPx(elementDistance));
                imageView.setLayoutParams(params);
                imageView.setImageResource(this.unSelectRes);
                this.addView(imageView, i);
            }
        }
    }

    public void setSelected(int position) {
        // Every dot is reset before one is marked, so only one dot shows as selected. For example,
        // with a count of 3, setSelected(1) gives unselected, selected, unselected. The position
        // must be an existing child index.
        for (int i = 0; i < this.elementCount; i++) {
            ImageView imageView = (ImageView) this.getChildAt(i);
            imageView.setImageResource(this.unSelectRes);
        }
        ImageView selectImg = (ImageView) this.getChildAt(position);
        selectImg.setImageResource(this.selectedRes);
    }
}
