package com.dallavan.common.arouter;

import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.dallavan.baselib.activity.BaseLoadingActivity;

/**
 * Looked up by class through ARouter.getInstance().navigation(IAppService.class) in the loaders,
 * which take the loading dialog host from it.
 */
public interface IAppService extends IProvider {

    BaseLoadingActivity getLoadingActivity();

    /**
     * The callback the login screen opens its saved route with; it sends an interrupted route to
     * login or to completing the profile.
     */
    NavigationCallback getRouterCallback();

}
