package com.dallavan.common.arouter;

import com.alibaba.android.arouter.facade.a.b_2;
import com.alibaba.android.arouter.facade.template.c_2;
import com.dallavan.baselib.activity.BaseLoadingActivity;

/**
 * Looked up by class through a_2.a().a(...) in the loaders, which take the loading dialog host
 * from it.
 */
public interface IAppService extends c_2 {

    BaseLoadingActivity getLoadingActivity();

    /**
     * Returned as b_2; its callers are not shown here, so keep the type as declared.
     */
    b_2 getRouterCallback();

}
