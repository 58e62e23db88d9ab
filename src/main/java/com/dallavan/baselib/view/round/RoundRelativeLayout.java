/*
 * Passes its XML attrs to a RoundDelegate, which sets the rounded background.
 */
package com.dallavan.baselib.view.round;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with a rounded background; see {@link RoundDelegate}.
 */
public class RoundRelativeLayout extends RelativeLayout {

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No reference to the delegate is kept, so its setters can't be reached from here.
        new RoundDelegate(this, context, attrs);
    }
}
