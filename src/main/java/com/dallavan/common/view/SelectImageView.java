/*
 * An image button that switches between a selected and an unselected background icon on each click
 * and reports the new state to an optional listener. It keeps its own selected flag, which
 * isSelected and setSelected use in place of View's selected state. setSelected changes the icon
 * without calling the listener. setSelectEnable turns click handling on or off and leaves the flag
 * unchanged.
 */
package com.dallavan.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.dallavan.common.R;

/**
 * 选框
 */
public class SelectImageView extends AppCompatImageButton {
    //默认为未选中，相当于设置了selector
    private boolean selected;

    public SelectImageView(Context context) {
        this(context, null);
    }

    public SelectImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public SelectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The flag is still false here, so the unselected icon is shown first.
        setBackgroundDrawable(getResources().getDrawable(selected ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected));
        setOnClickListener(this::toggle);
    }

    //点击事件。相当于设置了selector
    private void toggle(View v) {
        // The flag is flipped first, then the icon is updated, then the listener receives the new
        // value.
        selected = !selected;
        setBackgroundDrawable(getResources().getDrawable(selected ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected));
        if (listener != null) {
            listener.onSelect(selected);
        }
    }

    private SelectListener listener;

    public interface SelectListener {
        /**
         * 当被点击时
         *
         * @param selected 是否被选中
         */
        void onSelect(boolean selected);
    }

    /**
     * 设置点击监听
     *
     * @param listener listener
     */
    public void setOnSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected 设置选中
     */
    @Override
    public void setSelected(boolean selected) {
        // The listener is not called here, so changes made from code do not trigger it.
        this.selected = selected;
        setBackgroundDrawable(getResources().getDrawable(selected ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected));
    }

    /**
     * @param enable 设置是否启用点击事件，当不可以点的时候，点击无效，但isSelected的状态还是不变的
     */
    public void setSelectEnable(boolean enable){
        // When the button is not clickable, a tap produces no click and toggle does not run.
        setClickable(enable);
    }

}
