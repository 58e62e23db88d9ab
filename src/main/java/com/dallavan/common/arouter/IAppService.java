package com.dallavan.common.arouter;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.dallavan.baselib.activity.BaseLoadingActivity;

/**
 * Looked up by class through a_2.a().a(...) in the loaders, which take the loading dialog host
 * from it.
 */
public interface IAppService extends IProvider {

    BaseLoadingActivity getLoadingActivity();

    /**
     * Returned as b_2; its callers are not shown here, so keep the type as declared.
     */
    NavigationCallback getRouterCallback();

}
