/*
 * Builds a RoundDelegate from its attrs and exposes it, so the background can be changed from code
 * after inflation.
 */
package com.dallavan.baselib.view.round;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView with a rounded background; see {@link RoundDelegate}.
 */
public class RoundTextView extends AppCompatTextView {

    private final RoundDelegate delegate;

    public RoundTextView(Context context) {
        // Created from code, attrs is null, so the delegate falls back to its defaults.
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RoundDelegate(this, context, attrs);
    }

    public RoundDelegate getDelegate() {
        return delegate;
    }
}
