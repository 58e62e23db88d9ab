/*
 * Loads one hospital's details by hospital code and passes the parsed HospitalInfoVo to a
 * listener; a failed request only shows a toast.
 */
package com.dallavan.common.hospital;

import com.alibaba.fastjson.JSON;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.model.HospitalInfoVo;
import com.dallavan.common.network.HttpRequest;

public class HospitalInfoLoader {

	public static void loadHospitalInfo(String hospitalCode, final HospitalInfoListener listener) {
		IAppService service = ARouter.getInstance()
				.navigation(IAppService.class);

		// Unlike the dictionary and in-hospital loaders, this opens no loading dialog; the
		// activity from IAppService is only handed to execute.
		new HttpRequest()
				.setType(HttpRequest.RequestType.FORM)
				.setUrl("getOrgByOrgCode")
				.addParam("hospitalCode", hospitalCode)
				.onSuccess((urlString, responseBody, msg) -> onHospitalResponse(listener, urlString, responseBody, msg))
				.onFail((code, errorMsg) -> showRequestError(code, errorMsg))
				.execute(service.getLoadingActivity());
	}

	/**
	 * A body that parses to null is dropped without calling the listener.
	 */
	private static void onHospitalResponse(HospitalInfoListener listener, String urlString, String responseBody, String msg) {
		HospitalInfoVo result = JSON.parseObject(responseBody, HospitalInfoVo.class);
		if (result != null) {
			listener.onGetHospInfoSucceed(result);
		}
	}

	private static void showRequestError(int code, String errorMsg) {
		ToastUtil.show(errorMsg);
	}

}
