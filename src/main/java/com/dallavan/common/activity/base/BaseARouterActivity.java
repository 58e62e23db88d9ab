/*
 * Runs ARouter field injection right after the parent onCreate. This fills @Autowired fields in
 * subclasses before the rest of their onCreate runs, provided they call super.onCreate first.
 */
package com.dallavan.common.activity.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseLoadingActivity;

public abstract class BaseARouterActivity extends BaseLoadingActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
    }
}
