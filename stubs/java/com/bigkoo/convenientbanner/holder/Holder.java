/*
 * Stand-in for com.bigkoo.convenientbanner.holder.Holder (ConvenientBanner 2.x), which no registry
 * serves: makes and fills the view of one banner page.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
