/*
 * Subclasses AppCompatEditText with only the inflation constructor. It behaves as a plain edit
 * text and can be built only with an AttributeSet, as from a layout.
 */
package com.dallavan.appoint.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The input of the pre-diagnosis text.
 */
public class ScrollEditText extends AppCompatEditText {

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
