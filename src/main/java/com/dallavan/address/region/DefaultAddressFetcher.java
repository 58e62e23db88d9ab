/*
 * Loads the user's shipping address list over HTTP and posts the first entry flagged as default on
 * the default EventBus as a "GetDefaultAddressSuccessEvent". One lazily created instance holds one
 * HttpRequest, which is built on first use and reused by later calls. Nothing is requested when no
 * loading activity is available. Nothing is posted when the list is null, empty or has no default
 * entry.
 */
package com.dallavan.address.region;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.network.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DefaultAddressFetcher {
    private static DefaultAddressFetcher instance;
    private HttpRequest request;

    private DefaultAddressFetcher() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static DefaultAddressFetcher getInstance() {
        if (null == instance) {
            instance = new DefaultAddressFetcher();
        }
        return instance;
    }

    public void fetchDefaultAddress() {
        // The request runs against the activity that the app service reports; when that is null,
        // the call does nothing.
        BaseLoadingActivity activity = ARouter.getInstance().navigation(IAppService.class).getLoadingActivity();
        if (activity != null) {
            if (null == request) {
                request = new HttpRequest();
            }
            request.setUrl("auth/shippingAddress/list")
                    .setType(HttpRequest.RequestType.JSON)
                    .onSuccess((url, data, msg) -> {
                        List<AddressVo> list = JSON.parseArray(data, AddressVo.class);
                        if (list == null || list.size() <= 0) {
                            return;
                        }
                        // Publish the first address marked as default
                        for (AddressVo vo : list) {
                            if (vo.isDefaultAddress()) {
                                EventBus.getDefault().post(new Event<AddressVo>("GetDefaultAddressSuccessEvent", vo));
                                return;
                            }
                        }
                    })
                    .execute(activity);
        }
    }
}
